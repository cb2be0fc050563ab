/*
 * Shared supplier whose delegate is built once per instance by wrapping a new ValueFactory in
 * FactorySupplier and passing that to SupplierUtils.wrap; get casts the delegate's result to
 * SuppliedValue.
 */
package unnamed;

public final class LazyValueSupplier implements ValueSupplier {
    public static final LazyValueSupplier instance = new LazyValueSupplier();
    public final ValueSupplier delegate;

    public LazyValueSupplier() {
        ValueFactory lazyValueFactory = new ValueFactory();
        FactorySupplier factoryWrapper = new FactorySupplier(lazyValueFactory);
        this.delegate = SupplierUtils.wrap(factoryWrapper);
    }

    @Override
    public final SuppliedValue get() {
        return (SuppliedValue) this.delegate.get();
    }
}
