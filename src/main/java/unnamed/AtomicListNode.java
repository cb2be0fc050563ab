/*
 * Maintains a concurrent doubly linked list whose next and prev links are read, written and
 * swapped through Unsafe at offsets found once in the static block. Subclasses decide through
 * isRemoved which nodes are gone, and removeNode skips such neighbours on both sides before
 * splicing the nearest live ones together. getNext reports both a null link and
 * FloatRounding.NULL_MARKER as no successor, and removeNode does nothing for such a tail node.
 * clearPrev drops the back link, and later splices leave a null back link null.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class AtomicListNode {
    public static final long NEXT_OFFSET;
    public static final long PREV_OFFSET;
    public static final int UNUSED_FLAG;
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    // Field offsets for volatile reads and compare-and-swap through Unsafe.
    static {
        try {
            UNUSED_FLAG = 0;
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            NEXT_OFFSET = unsafe.objectFieldOffset(AtomicListNode.class.getDeclaredField("_next$volatile"));
            PREV_OFFSET = unsafe.objectFieldOffset(AtomicListNode.class.getDeclaredField("_prev$volatile"));
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    public AtomicListNode(ListSegment prev) {
        this._prev$volatile = prev;
    }

    public final void clearPrev() {
        UnsafeHolder.UNSAFE.putObjectVolatile(this, PREV_OFFSET, null);
    }

    public final AtomicListNode getNext() {
        Object next = UnsafeHolder.UNSAFE.getObjectVolatile(this, NEXT_OFFSET);
        if (next == FloatRounding.NULL_MARKER) {
            return null;
        }
        return (AtomicListNode) next;
    }

    public abstract boolean isRemoved();

    // Unlinks this node by joining its nearest live predecessor and successor; retries while neighbours get removed concurrently.
    public final void removeNode() {
        if (getNext() == null) {
            return;
        }
        retry: while (true) {
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            long prevOffset = PREV_OFFSET;
            AtomicListNode prev = (AtomicListNode) unsafe.getObjectVolatile(this, prevOffset);
            while (prev != null && prev.isRemoved()) {
                prev = (AtomicListNode) UnsafeHolder.UNSAFE.getObjectVolatile(prev, prevOffset);
            }
            AtomicListNode candidate = getNext();
            AtomicListNode next = candidate;
            // Stops at a removed node whose own next is null, so that tail node becomes the
            // successor even though it is removed.
            while (next.isRemoved() && (candidate = next.getNext()) != null) {
                next = candidate;
            }
            while (true) {
                Object currentPrev = UnsafeHolder.UNSAFE.getObjectVolatile(next, prevOffset);
                // If next's back link is already null, the swap keeps it null instead of pointing
                // it at prev.
                AtomicListNode newPrev = (AtomicListNode) currentPrev == null ? null : prev;
                Unsafe casUnsafe;
                // A failed swap is retried here only while next's prev field still holds
                // currentPrev; any other value sends control back to re-read it.
                do {
                    casUnsafe = UnsafeHolder.UNSAFE;
                    if (casUnsafe.compareAndSwapObject(next, PREV_OFFSET, currentPrev, newPrev)) {
                        if (prev != null) {
                            casUnsafe.putObjectVolatile(prev, NEXT_OFFSET, next);
                        }
                        if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) {
                            continue retry;
                        }
                        return;
                    }
                } while (casUnsafe.getObjectVolatile(next, prevOffset) == currentPrev);
            }
        }
    }

    /**
     * The unchecked cast to the erased T lets any Throwable, checked or not, leave unwrapped; the
     * return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
