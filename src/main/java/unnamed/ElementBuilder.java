/*
 * Collects named ColorStop nodes, each carrying an ArgumentMap built from Item varargs, plus a
 * root node that starts as "V" with no arguments. addNode and setRoot turn the items into
 * key/value pairs through a PairSequence and copy them into an insertion-ordered LinkedHashMap.
 * The constructor ignores both of its parameters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ElementBuilder {
   public final ArrayList nodes = new ArrayList<>();
   public ColorStop root = new ColorStop("V", (ArgumentMap)null);

   public ElementBuilder(BuilderHost host, String name) {
   }

   public final void addNode(String name, Item... items) {
      Object arguments;
      // With no items the node gets null arguments rather than an empty map; setRoot has no such
      // check.
      if(items.length != 0) {
         PairSequence pairs = new PairSequence((byte)5, new DispatchingThunk((byte)3, items));
         int expectedSize = MapSizing.mapCapacity(IterableSizing.collectionSizeOrDefault(pairs, 10));
         // Capacity never drops below 16; a larger pair count raises it through mapCapacity.
         int capacity = expectedSize < 16 ? 16 : expectedSize;
         LinkedHashMap map = new LinkedHashMap<>(capacity);
         Iterator iterator = pairs.iterator();

         // The cast assumes PairSequence.iterator() returns a PairIterator; the loop asks that
         // iterator's source whether more pairs remain.
         while(((PairIterator)iterator).source.hasNext()) {
            MapEntryPair entry = (MapEntryPair)iterator.next();
            // A repeated key overwrites the earlier value but keeps the earlier insertion
            // position.
            map.put(entry.key, entry.value);
         }

         arguments = new ArgumentMap(map);
      } else {
         arguments = null;
      }

      ColorStop node = new ColorStop(name, (ArgumentMap)arguments);
      this.nodes.add(node);
   }

   public final void setRoot(String name, Item... items) {
      // An empty item list still produces an empty ArgumentMap here, so the root never ends up
      // with null arguments once this has run.
      PairSequence pairs = new PairSequence((byte)5, new DispatchingThunk((byte)3, items));
      int expectedSize = MapSizing.mapCapacity(IterableSizing.collectionSizeOrDefault(pairs, 10));
      int capacity = expectedSize < 16 ? 16 : expectedSize;
      LinkedHashMap map = new LinkedHashMap<>(capacity);
      Iterator iterator = pairs.iterator();

      while(((PairIterator)iterator).source.hasNext()) {
         MapEntryPair entry = (MapEntryPair)iterator.next();
         map.put(entry.key, entry.value);
      }

      ArgumentMap arguments = new ArgumentMap(map);
      this.root = new ColorStop(name, arguments);
   }
}
