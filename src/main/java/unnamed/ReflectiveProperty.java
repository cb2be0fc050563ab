/*
 * Property reference whose delegate, getter and setter all come from the reflected callable, which
 * computeReflected obtains from the reflection factory through mutableProperty0; invoke just
 * returns get.
 */
package unnamed;

public abstract class ReflectiveProperty extends ReflectiveBase
        implements DelegatedAccessor {

    @Override
    public Object getDelegate() {
        // Each accessor casts the reflected object to DelegatedAccessor, so one that does not
        // implement it throws ClassCastException.
        return ((DelegatedAccessor) getReflected()).getDelegate();
    }

    @Override
    public PropertyAccessors.Getter getGetter() {
        return ((DelegatedAccessor) getReflected()).getGetter();
    }

    @Override
    public DelegatedAccessor.Setter getSetter() {
        return ((DelegatedAccessor) getReflected()).getSetter();
    }



    public ReflectiveProperty(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectedCallable computeReflected() {
        return ReflectionAccess.factory.mutableProperty0(this);
    }

    @Override
    public Object invoke() {
        return get();
    }
}
