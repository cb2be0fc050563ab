/*
 * Getter that reads its value by calling get on the held DelegateHolder, which it also returns as
 * both its property holder and its property reference.
 */
package unnamed;

public final class DelegatedGetter extends PropertyBase implements PropertyAccessors.Getter {
    public final DelegateHolder delegate;

    @Override
    public final PropertyHolder getPropertyHolder() {
        return this.delegate;
    }

    @Override
    public final PropertyRef getProperty() {
        return this.delegate;
    }

    @Override
    public final Object invoke() {
        return this.delegate.get();
    }

    public DelegatedGetter(DelegateHolder property) {
        this.delegate = property;
    }

}
