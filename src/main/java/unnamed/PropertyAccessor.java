/*
 * A property reference with two receivers, whose reflected form comes from
 * ReflectionSupport.factory.property2; getGetter reads the getter from that reflected property.
 */
package unnamed;

public abstract class PropertyAccessor extends PropertyReferenceBase implements TwoReceiverProperty {
    @Override
    public final ReflectedCallable computeReflected() {
        return ReflectionSupport.factory.property2(this);
    }

    @Override
    public final TwoReceiverProperty.Getter getGetter() {
        return ((TwoReceiverProperty) getReflected()).getGetter();
    }

    @Override
    public final Object invoke(Object receiver1, Object receiver2) {
        // Casts this to ConcretePropertyAccessor and calls its getter with both receivers, in the
        // order given.
        return ((ConcretePropertyAccessor) this).getGetter().call(receiver1, receiver2);
    }

    public PropertyAccessor(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
