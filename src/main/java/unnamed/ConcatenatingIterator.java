/*
 * Merges two key iterators into one sequence of StringKey values: every Integer from the index
 * iterator comes first, as its decimal text, then every String from the name iterator.
 */
package unnamed;

import java.util.Iterator;

public final class ConcatenatingIterator implements Iterator
{
    public final Iterator indexKeys;
    public final Iterator nameKeys;
    
    public ConcatenatingIterator(final KeyedContainer owner, final Iterator indexKeys, final Iterator nameKeys) {
        this.indexKeys = indexKeys;
        this.nameKeys = nameKeys;
    }
    
    @Override
    public final boolean hasNext() {
        return this.indexKeys.hasNext() || this.nameKeys.hasNext();
    }
    
    @Override
    public final Object next() {
        if (this.indexKeys.hasNext()) {
            // An index key of 12 becomes the key "12"; the cast requires the index iterator to
            // yield Integers.
            return new StringKey(((Integer)this.indexKeys.next()).toString());
        }
        if (this.nameKeys.hasNext()) {
            return new StringKey((String)this.nameKeys.next());
        }
        IteratorErrors.noSuchElement();
        return null;
    }
}
