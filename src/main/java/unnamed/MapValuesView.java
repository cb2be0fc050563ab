/*
 * Values view over a MapBuilder: reads, clearing and removal go to the map, while adding throws
 * UnsupportedOperationException because a value alone has no key to store under.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView extends MutableCollectionBase {
   public final MapBuilder map;

   @Override
   public final boolean add(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(Collection elements) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void clear() {
      this.map.clear();
   }

   @Override
   public final boolean contains(Object element) {
      return this.map.containsValue(element);
   }

   @Override
   public final int getSize() {
      return this.map.F;
   }

   @Override
   public final boolean isEmpty() {
      return this.map.isEmpty();
   }

   @Override
   public final Iterator iterator() {
      MapBuilder map = this.map;

      return new BuilderIterator(map, (byte)2);
   }

   @Override
   public final boolean remove(Object element) {
      MapBuilder map = this.map;
      // map.c() runs before any removal, here and in removeAll and retainAll.
      map.c();
      // Scans slots from the highest index down, skipping slots whose x entry is negative, and
      // removes the first slot whose value equals element, so only one matching value is removed
      // per call.
      int i = map.C;
      int i2;
      do {
         --i;
         i2 = -1;
         if (i < 0) {
            break;
         }

         if (map.x[i] >= 0) {
            Object[] objArr = map.n;
            if (ObjectUtils.areEqual(objArr[i], element)) {
               i2 = i;
               break;
            }
         }
      } while (true);

      // False when no live slot matched, which leaves the map unchanged.
      if (i2 < 0) {
         return false;
      } else {
         map.m(i2);
         return true;
      }
   }

   @Override
   public final boolean removeAll(Collection elements) {
      this.map.c();
      return super.removeAll(elements);
   }

   @Override
   public final boolean retainAll(Collection elements) {
      this.map.c();
      return super.retainAll(elements);
   }

   public MapValuesView(MapBuilder map) {
      this.map = map;
   }
}
