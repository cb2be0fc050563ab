/*
 * Read-only iterator that yields exactly one element and then reports that it is done. Kind 0
 * takes its element from the value field of a SingletonHolder, and any other kind yields the
 * stored value itself.
 */
package unnamed;

import java.util.Iterator;

public final class SingleValueIterator implements Iterator, MappedMarker {
    public final byte kind;
    public final Object value;
    /**
     * True until the first next call; it never resets, so the iterator cannot be reused.
     */
    public boolean pending;

    public SingleValueIterator(byte kind, Object value) {
        this.kind = kind;
        this.value = value;
        this.pending = true;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.pending;
            default:
                return this.pending;
        }
    }

    @Override
    public final Object next() {
        byte kind = this.kind;
        Object value = this.value;
        switch (kind) {
            case 0:
                if (this.pending) {
                    this.pending = false;
                    return ((SingletonHolder) value).value;
                }
                // A second next call goes to IterationErrors.noSuchElement; the null return after
                // it is reached only if that helper returns.
                IterationErrors.noSuchElement();
                return null;
            default:
                if (this.pending) {
                    this.pending = false;
                    return value;
                }
                IterationErrors.noSuchElement();
                return null;
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
