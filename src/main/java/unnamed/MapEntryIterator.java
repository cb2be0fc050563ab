/*
 * Walks a sorted map's entries in two phases. index steps through the array-held entries, and once
 * it passes their count the iterator moves to a lazily created iterator over the overflow map's
 * entry set. Kinds 0 and 1 treat the map as SortedArrayMap or ArrayBackedSortedMap and read
 * entryList. Kind 2, set by the CompactSortedMap constructor, reads the entries array up to
 * entryCount. canRemove ties next to remove, so remove works at most once after each next.
 */
package unnamed;

import j$.util.Objects;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

// Iterates the array-held entries first, then the overflow map; kind selects the map type.
public final class MapEntryIterator implements Iterator {

   /**
    * Set by next and cleared by remove; a remove with no fresh next goes to the illegal-state
    * report.
    */
   public boolean canRemove;
   /**
    * Overflow iterator, created when first needed and then reused, so its position carries over
    * between calls.
    */
   public Iterator delegate;
   public final byte kind;
   public final AbstractMap map;
   /**
    * Slot of the last returned array entry. It starts at -1 so the first next reads slot 0, and
    * any value at or past the array count means the overflow phase.
    */
   public int index;

   /**
    * Constructor for CompactSortedMap; it always sets kind 2, so entryIterator and the default
    * branches are used.
    */
   public MapEntryIterator(CompactSortedMap source) {
      kind = 2;
      Objects.requireNonNull(source);
      map = source;
      index = -1;
   }

   /**
    * Overflow iterator for kinds 0 and 1; kind 2 uses entryIterator, which casts the map to
    * CompactSortedMap instead.
    */
   public final Iterator currentIterator() {
      byte kind = this.kind;
      var map = this.map;
      switch (kind) {
         case 0:
            Iterator delegate = this.delegate;
            if (delegate == null) {
               delegate = ((SortedArrayMap) map).overflowEntries.entrySet().iterator();
               this.delegate = delegate;
            }
            return delegate;
         default:
            delegate = this.delegate;
            if (delegate == null) {
               delegate = ((ArrayBackedSortedMap) map).overflowEntries.entrySet().iterator();
               this.delegate = delegate;
            }
            return delegate;
      }
   }

   public final Iterator entryIterator() {
      Iterator delegate = this.delegate;
      if (delegate == null) {
         delegate = ((CompactSortedMap) map).overflowEntries.entrySet().iterator();
         this.delegate = delegate;
      }
      return delegate;
   }

   @Override
   public final boolean hasNext() {
      byte kind = this.kind;
      var map = this.map;
      boolean exists;
      switch (kind) {
         case 0:
            exists = true;
            // Thanks to the short-circuit, the overflow iterator is checked, and possibly created,
            // only once the array entries are used up; with 3 array entries and index 2, the
            // result depends on the overflow alone.
            if (this.index + 1 >= ((SortedArrayMap) map).entryList.size() && !this.currentIterator().hasNext()) {
               exists = false;
            }
            break;
         case 1:
            exists = true;
            // Kinds 1 and 2 test overflowEntries.isEmpty first, so an empty overflow map never
            // needs an iterator.
            if (this.index + 1 >= ((ArrayBackedSortedMap) map).entryList.size() && (((ArrayBackedSortedMap) map).overflowEntries.isEmpty() || !this.currentIterator().hasNext())) {
               exists = false;
            }
            break;
         default:
            exists = true;
            if (this.index + 1 >= ((CompactSortedMap) map).entryCount && (((CompactSortedMap) map).overflowEntries.isEmpty() || !this.entryIterator().hasNext())) {
               exists = false;
            }
      }

      return exists;
   }

   @Override
   public final Object next() {
      byte kind = this.kind;
      var map = this.map;
      Object entry;
      switch (kind) {
         case 0:
            this.canRemove = true;
            // index advances before the read and keeps rising during the overflow phase, so it
            // stays at or past the array size there.
            this.index++;
            if (this.index < ((SortedArrayMap) map).entryList.size()) {
               entry = (Map.Entry) ((SortedArrayMap) map).entryList.get(this.index);
            } else {
               entry = (Map.Entry) this.currentIterator().next();
            }
            break;
         case 1:
            this.canRemove = true;
            this.index++;
            if (this.index < ((ArrayBackedSortedMap) map).entryList.size()) {
               entry = (Map.Entry) ((ArrayBackedSortedMap) map).entryList.get(this.index);
            } else {
               entry = (Map.Entry) this.currentIterator().next();
            }
            break;
         default:
            this.canRemove = true;
            this.index++;
            if (this.index < ((CompactSortedMap) map).entryCount) {
               entry = (CompactMapEntry) ((CompactSortedMap) map).entries[this.index];
            } else {
               entry = (Map.Entry) this.entryIterator().next();
            }
      }

      return entry;
   }

   @Override
   public final void remove() {
      byte kind = this.kind;
      var map = this.map;
      switch (kind) {
         case 0:
            if (this.canRemove) {
               this.canRemove = false;
               int capacity = SortedArrayMap.CAPACITY;
               ((SortedArrayMap) map).checkMutable();
               if (this.index < ((SortedArrayMap) map).entryList.size()) {
                  ((SortedArrayMap) map).removeArrayEntryAt(this.index--);
               } else {
                  this.currentIterator().remove();
               }
            } else {
               // Reached when remove comes before any next, or twice after a single next.
               CoroutineErrors.reportIllegalState("remove() was called before next()");
            }
            break;
         case 1:
            if (this.canRemove) {
               this.canRemove = false;
               int capacity = ArrayBackedSortedMap.CAPACITY;
               ((ArrayBackedSortedMap) map).checkMutable();
               if (this.index < ((ArrayBackedSortedMap) map).entryList.size()) {
                  ((ArrayBackedSortedMap) map).removeArrayEntryAt(this.index--);
               } else {
                  this.currentIterator().remove();
               }
            } else {
               CoroutineErrors.reportIllegalState("remove() was called before next()");
            }
            break;
         default:
            if (this.canRemove) {
               this.canRemove = false;
               ((CompactSortedMap) map).checkMutable();
               int current = this.index;
               if (current < ((CompactSortedMap) map).entryCount) {
                  // Same order as the other kinds, written out: index steps back by one, and then
                  // the old slot is removed.
                  this.index = current - 1;
                  ((CompactSortedMap) map).removeArrayEntryAt(current);
               } else {
                  // In the overflow phase the removal goes through the overflow iterator to the
                  // overflow map's entry set.
                  this.entryIterator().remove();
               }
            } else {
               CoroutineErrors.reportIllegalState("remove() was called before next()");
            }
      }
   }

   /**
    * General constructor; the map has to be the type the kind expects (0 SortedArrayMap, 1
    * ArrayBackedSortedMap, otherwise CompactSortedMap), or the casts fail later.
    */
   public MapEntryIterator(AbstractMap map, byte kind) {
      this.kind = kind;
      this.map = map;
      this.index = -1;
   }
}
