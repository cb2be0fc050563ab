/*
 * DelegatingWrapper built from a WrapperSource and tagged with WrapperMarker.
 */
package unnamed;

public final class BoundWrapper extends DelegatingWrapper implements WrapperMarker {
    public BoundWrapper(WrapperSource source) {
        super(source);
    }
}
