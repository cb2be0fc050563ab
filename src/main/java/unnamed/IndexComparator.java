/*
 * Compares two IndexedItems by the index that the owner's indexer gives their keys. Kind 0 sorts
 * ascending and any other kind sorts descending.
 */
package unnamed;

import java.util.Comparator;

public final class IndexComparator implements Comparator {

   public final byte kind;
   public final IndexedItemGroup owner;

   public IndexComparator(IndexedItemGroup owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final int compare(Object first, Object second) {
      byte kind = this.kind;
      IndexedItemGroup owner = this.owner;
      switch (kind) {
         case 0:
            // Both arguments are cast to IndexedItem, so other objects throw ClassCastException;
            // only the key indices are compared.
            return MapBase.compareValues(owner.indexer.getIndex(((IndexedItem)first).key), owner.indexer.getIndex(((IndexedItem)second).key));
         default:
            // Reverse order.
            return MapBase.compareValues(owner.indexer.getIndex(((IndexedItem)second).key), owner.indexer.getIndex(((IndexedItem)first).key));
      }
   }
}
