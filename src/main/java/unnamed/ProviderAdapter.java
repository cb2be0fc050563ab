/*
 * AdapterBase subclass that only passes its ProviderSource and int to the base constructor.
 */
package unnamed;

public final class ProviderAdapter extends AdapterBase {
    public ProviderAdapter(ProviderSource providerSource, int i) {
        super(providerSource, i);
    }
}
