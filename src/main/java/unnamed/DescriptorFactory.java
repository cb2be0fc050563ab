/*
 * Collects descriptor helpers. Six of its methods return their argument unchanged as a wider
 * descriptor type. The others wrap a Class, build a KotlinTypeRef or name a lambda's function
 * interface.
 */
package unnamed;

import java.util.List;

public class DescriptorFactory {
    public CallableDescriptor asCallable(CallableLambda callableLambda) {
        return callableLambda;
    }

    public ClassDescriptor newClassDescriptor(Class<?> cls) {
        return new ClassDescriptorImpl(cls);
    }

    public NamedDescriptor newNamedDescriptor(Class<?> cls, String str) {
        return new NamedDescriptorImpl(cls);
    }

    public PropertyDescriptor asProperty(ReflectiveProperty reflectiveProperty) {
        return reflectiveProperty;
    }

    public MutablePropertyDescriptor asMutableProperty(MutableReflectiveProperty mutableReflectiveProperty) {
        return mutableReflectiveProperty;
    }

    public PropertyDelegateDescriptor asPropertyDelegate(PropertyDelegate propertyDelegate) {
        return propertyDelegate;
    }

    public LocalPropertyDescriptor asLocalProperty(LocalProperty localProperty) {
        return localProperty;
    }

    public MutableLocalPropertyDescriptor asMutableLocalProperty(PropertyAccessor propertyAccessor) {
        return propertyAccessor;
    }

    public String getInterfaceName(LambdaBase lambdaBase) {
        // Reads the first generic interface the class itself implements, so a class implementing
        // none throws ArrayIndexOutOfBoundsException.
        String name = lambdaBase.getClass().getGenericInterfaces()[0].toString();
        // Strips the 21-character kotlin.jvm.functions. prefix, so
        // kotlin.jvm.functions.Function2<A, B, C> becomes Function2<A, B, C>; other names are kept
        // whole.
        return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
    }

    public String describeName(ArityLambda arityLambda) {
        return getInterfaceName(arityLambda);
    }

    public TypeRef createCallable(ClassDescriptor classDescriptor, List list, boolean z) {
        return new KotlinTypeRef(classDescriptor, list, z);
    }
}
