/*
 * Exposes a SourceList as a list by forwarding element access, size and the i() query to the
 * wrapped source. It holds no elements of its own, so every read reflects the source's current
 * contents.
 */
package unnamed;

public final class DelegatingList extends com.google.common.collect.i {
    public final SourceList delegate;

    public DelegatingList(SourceList source) {
        this.delegate = source;
    }

    @Override // com.google.common.collect.i, java.util.List
    public final Object get(int index) {
        return this.delegate.get(index);
    }

    @Override // com.google.common.collect.i
    public final boolean i() {
        return this.delegate.i();
    }

    @Override // com.google.common.collect.i, java.util.Collection, java.util.List
    public final int size() {
        return this.delegate.size();
    }
}
