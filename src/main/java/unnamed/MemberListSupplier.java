/*
 * Computes one list about the held ClassData on each invoke, chosen by the kind byte. Kinds 0, 1,
 * 2 and 4 join two of the source's member lists, kind 3 describes the source's descriptor, kind 5
 * collects its nested classes, and any other kind collects its sealed subclasses. invoke keeps no
 * result itself, so every call asks the source again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class MemberListSupplier extends ArityLambda implements NoArgAction {
    public final byte kind;
    public final ClassData source;
    public MemberListSupplier(ClassData descriptor, byte kind) {
        super(0);
        this.source = descriptor;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        byte mode = kind;
        ClassData source = this.source;
        switch (mode) {
            case 0:
                // Joins all non-static members with all static members, in that argument order.
                return CollectionConverters.plus((Collection) source.allNonStaticMembers.invoke(), (Iterable) source.allStaticMembers.invoke());
            case 1:
                // Declared non-static members joined with inherited non-static members.
                return CollectionConverters.plus((Collection) source.declaredNonStaticMembers.invoke(), (Iterable) source.inheritedNonStaticMembers.invoke());
            case 2:
                // Declared static members joined with inherited static members.
                return CollectionConverters.plus((Collection) source.declaredStaticMembers.invoke(), (Iterable) source.inheritedStaticMembers.invoke());
            case 3:
                return ReflectClasses.describe(source.getDescriptor());
            case 4:
                // Declared members only, non-static then static, with no inherited ones.
                return CollectionConverters.plus((Collection) source.declaredNonStaticMembers.invoke(), (Iterable) source.declaredStaticMembers.invoke());
            case 5:
                // Takes the descriptors contributed by the inner-classes scope and drops enum
                // entries before mapping the rest to classes.
                Iterable iterable = (Iterable) CoroutineStarter.contributedDescriptors(source.getDescriptor().innerClassesScope(), null, 3);
                ArrayList filtered = new ArrayList();
                for (Object obj : iterable) {
                    if (!DescriptorChecks.isEnumEntry((DeclarationNode) obj)) {
                        filtered.add(obj);
                    }
                }
                ArrayList classes = new ArrayList();
                Iterator iterator = filtered.iterator();
                while (iterator.hasNext()) {
                    DeclarationNode descriptor = (DeclarationNode) iterator.next();
                    // An entry that is not a ClassNode, or whose Java class resolves to null, is
                    // skipped instead of being added as null.
                    ClassNode classDescriptor = descriptor instanceof ClassNode ? (ClassNode) descriptor : null;
                    Class jClass = classDescriptor != null ? ReflectClasses.toJavaClass(classDescriptor) : null;
                    ReflectedClass kClass = jClass != null ? new ReflectedClass(jClass) : null;
                    if (kClass != null) {
                        classes.add(kClass);
                    }
                }
                return classes;
            default:
                // Any kind other than 0 to 5 lands here: sealed subclasses whose Java class
                // resolves to null are skipped, and the rest are wrapped in ReflectedClass.
                Iterable subclasses = (Iterable) source.getDescriptor().sealedSubclasses();
                ArrayList subclassList = new ArrayList();
                Iterator subclassIterator = subclasses.iterator();
                while (subclassIterator.hasNext()) {
                    ClassNode classNode = (ClassNode) subclassIterator.next();
                    Class jClass2 = ReflectClasses.toJavaClass(classNode);
                    ReflectedClass kClass2 = jClass2 != null ? new ReflectedClass(jClass2) : null;
                    if (kClass2 != null) {
                        subclassList.add(kClass2);
                    }
                }
                return subclassList;
        }
    }
}
