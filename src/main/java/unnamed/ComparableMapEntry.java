/*
 * Mutable map entry keyed by a Comparable that sorts by key alone, while equality and hashing
 * follow the Map.Entry contract over both key and value. setValue first asks the owning MapOwner
 * to confirm the entry may change, so an owner that refuses stops the update before the value is
 * replaced.
 */
package unnamed;

import java.util.Map;

public final class ComparableMapEntry implements Comparable, Map.Entry {
    public final Comparable key;
    public final MapOwner owner;
    public Object value;

    public ComparableMapEntry(MapOwner mapOwner, Comparable comparable, Object obj) {
        this.owner = mapOwner;
        this.key = comparable;
        this.value = obj;
    }

    /**
     * Ordering uses the key only, so entries with equal keys but different values compare as 0; an
     * argument of any other type throws ClassCastException from the cast.
     */
    @Override
    public final int compareTo(Object obj) {
        return this.key.compareTo(((ComparableMapEntry) obj).key);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any Map.Entry can match, not just this class, when key and value are both equal and
        // nulls match only nulls.
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Comparable comparable = this.key;
        Object key = entry.getKey();
        if (comparable == null ? key == null : comparable.equals(key)) {
            Object obj2 = this.value;
            Object value = entry.getValue();
            if (obj2 == null ? value == null : obj2.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        int iHashCode;
        Comparable comparable = this.key;
        int iHashCode2 = 0;
        if (comparable == null) {
            iHashCode = 0;
        } else {
            iHashCode = comparable.hashCode();
        }
        Object obj = this.value;
        if (obj != null) {
            iHashCode2 = obj.hashCode();
        }
        // XOR of the key and value hashes with null counted as 0, as Map.Entry requires; for
        // example, key hash 5 and value hash 3 give 6.
        return iHashCode ^ iHashCode2;
    }

    @Override
    public final Object setValue(Object obj) {
        // checkMutable runs before the field is touched, so if it throws, the old value stays in
        // place.
        this.owner.checkMutable();
        Object obj2 = this.value;
        this.value = obj;
        return obj2;
    }

    @Override
    public final String toString() {
        String strValueOf = String.valueOf(this.key);
        String strValueOf2 = String.valueOf(this.value);
        // The builder capacity is key text plus one for "=" plus value text; for key "ab" and
        // value "xyz" that is 2 + 1 + 3 = 6.
        int length = strValueOf.length() + 1;
        int length2 = strValueOf2.length() + length;
        return StringAppender.appendAll(new StringBuilder(length2), strValueOf, "=", strValueOf2);
    }
}
