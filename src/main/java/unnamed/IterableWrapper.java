/*
 * Pairs a source ItemSequence with a boolean flag and a predicate, and returns a new
 * SequenceIterator built over this wrapper on each iterator() call.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class IterableWrapper implements ItemSequence {
    public final ItemSequence source;
    public final boolean flag;
    public final Function1 predicate;

    public IterableWrapper(ItemSequence source, boolean flag, Function1 predicate) {
        this.source = source;
        this.flag = flag;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        return new SequenceIterator(this);
    }
}
