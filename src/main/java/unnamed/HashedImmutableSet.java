/*
 * Base for immutable hash sets. construct removes duplicates from an element array while filling
 * an open-addressed table sized by chooseTableSize, and returns an empty, singleton or regular
 * set. equals rejects two regular sets with different hash codes before comparing size and
 * membership. hashCode sums the element hashes, and asList builds a list view lazily and caches
 * it.
 */
package unnamed;

import j$.util.Objects;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public abstract class HashedImmutableSet extends ImmutableCollectionBase implements Set, j$.util.Set {
    public static final int ZERO;
    /**
     * Filled lazily by asList; it is transient, so the cache is not serialized.
     */
    public transient ImmutableListBase asListCache;

    static {
        ZERO = 0;
    }

    public static int chooseTableSize(int size) {
        double d;
        // Sizes below 2 are raised to 2, so even tiny sets get a real table.
        int max = Math.max(size, 2);
        if (max < 751619276) {
            // smallest power of two that keeps the load factor below 0.7
            int tableSize = Integer.highestOneBit(max - 1);
            // Example: size 5 gives highestOneBit(4)=4, doubled to 8, and 8*0.7=5.6 is not below
            // 5, so 8 is returned. Size 6 fails that test (5.6<6) and doubles again to 16.
            do {
                tableSize <<= 1;
                d = tableSize;
            } while (d * 0.7d < max);
            return tableSize;
        }
        // Past the loop's threshold, the largest power-of-two int, 2^30, is used; any larger input
        // fails.
        if (max < 1073741824) {
            return 1073741824;
        }
        ArgumentChecks.fail("collection too large");
        return 0;
    }

    public static HashedImmutableSet construct(int count, Object... elements) {
        if (count == 0) {
            return RegularHashSet.EMPTY;
        }
        // A single element needs no table, but it must be non-null.
        if (count == 1) {
            Object first = elements[0];
            Objects.requireNonNull(first);
            return new SingletonHashSet(first);
        }
        int tableSize = chooseTableSize(count);
        Object[] table = new Object[tableSize];
        int mask = tableSize - 1;
        int index = 0;
        int uniques = 0;
        int hashSum = 0;
        // compact the distinct elements to the front of the array while filling the open-addressed table
        while (index < count) {
            Object element = elements[index];
            FloatRounding.checkElementNotNull(index, element);
            // The raw hash code is added to the set's hash sum, while a smeared copy picks the
            // starting slot; each collision with a different element probes the next slot.
            int hashCode = element.hashCode();
            int probe = MapBase.smear(hashCode);
            while (true) {
                int slot = probe & mask;
                Object existing = table[slot];
                if (existing != null) {
                    // An equal element already in the table is a duplicate and is dropped without
                    // advancing uniques.
                    if (existing.equals(element)) {
                        break;
                    }
                    probe++;
                } else {
                    elements[uniques] = element;
                    table[slot] = element;
                    hashSum += hashCode;
                    uniques++;
                    break;
                }
            }
            index++;
        }
        // Null out the tail left behind by compaction so that dropped duplicates are not retained.
        Arrays.fill(elements, uniques, count, (Object) null);
        if (uniques == 1) {
            Object single = elements[0];
            Objects.requireNonNull(single);
            return new SingletonHashSet(single);
        }
        // If duplicates shrank the set enough that a table under half the current size would do,
        // rebuild from the compacted prefix. Example: 8 inputs get 16 slots; with 2 distinct,
        // chooseTableSize(2)=4 < 8, so construct(2, elements) runs again.
        if (chooseTableSize(uniques) < tableSize / 2) {
            return construct(uniques, elements);
        }
        int length = elements.length;
        // Copy down to the distinct prefix only when under three quarters of the array is used.
        // Example: with length 8 the threshold is 4+2=6, so 5 uniques are copied and 6 keep the
        // original array with its null tail.
        Object[] trimmed = uniques < (length >> 1) + (length >> 2) ? Arrays.copyOf(elements, uniques) : elements;
        int sum = hashSum;
        return new RegularHashSet(trimmed, table, sum, mask, uniques);
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two regular sets with different hash codes cannot be equal, so this skips the
        // element-by-element check.
        if (obj instanceof HashedImmutableSet && this instanceof RegularHashSet && obj instanceof RegularHashSet && hashCode() != obj.hashCode()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                // For sets, equal size plus containment in one direction implies equality.
                if (size() == set.size()) {
                    if (!containsAll(set)) {
                        return false;
                    }
                    return true;
                }
            } catch (NullPointerException | ClassCastException e) {
                // the other set rejects our elements, so the sets differ
            }
        }
        return false;
    }

    @Override
    public ImmutableListBase asList() {
        ImmutableListBase cached = this.asListCache;
        if (cached == null) {
            cached = createAsList();
            this.asListCache = cached;
        }
        return cached;
    }

    @Override // java.util.Collection, java.util.Set
    public int hashCode() {
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            // Null elements count as zero in the sum.
            i += next != null ? next.hashCode() : 0;
        }
        return i;
    }

    public ImmutableListBase createAsList() {
        // Snapshot the elements into an array and wrap it as an immutable list.
        Object[] array = toArray(ImmutableCollectionBase.EMPTY_ARRAY);
        ListIteratorBase emptyIterator = ImmutableListBase.EMPTY_ITERATOR;
        return ImmutableListBase.fromArray(array.length, array);
    }
}
