/*
 * Array-backed binary min-heap whose nodes each record their own slot, so a node can be removed
 * from the middle without a search. offer appends and sifts up, removeAt swaps the target with the
 * last slot and sifts up or down, and swap keeps each node's index equal to its array position.
 * The size is read and written as a volatile through Unsafe.
 */
package unnamed;

import java.util.Arrays;

public abstract class IndexedHeap {
   // Offset of the size field, used for volatile access through Unsafe.
   public static final long sizeOffset;
   public HeapNode[] elements;
   private volatile int _size$volatile;

   static {
      try {
         sizeOffset = UnsafeHolder.UNSAFE.objectFieldOffset(IndexedHeap.class.getDeclaredField("_size$volatile"));
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final void offer(QueuedTask node) {
      node.setHeap((TaskQueue)this);
      HeapNode[] heap = this.elements;
      if (heap == null) {
         heap = new HeapNode[4];
         this.elements = heap;
      } else if (this.size() >= heap.length) {
         // A full array doubles, so four slots grow to eight when the fifth node is offered.
         heap = Arrays.copyOf(heap, this.size() << 1);
         this.elements = heap;
      }

      int index = this.size();
      // The size is bumped before the store, so the new node occupies the old size index.
      UnsafeHolder.UNSAFE.putIntVolatile(this, sizeOffset, index + 1);
      heap[index] = node;
      node.index = index;

      while(index > 0) {
         HeapNode[] nodes = this.elements;
         int parent = (index - 1) / 2;
         if (((Comparable) nodes[parent]).compareTo(nodes[index]) > 0) {
            this.swap(index, parent);
            index = parent;
         } else {
            return;
         }
      }

   }

   public final int size() {
      return UnsafeHolder.UNSAFE.getIntVolatile(this, sizeOffset);
   }

   public final void remove(QueuedTask node) {
      synchronized(this) {
         // A node whose heap is already null has been removed, so a second remove does nothing.
         if (node.getHeap() != null) {
            this.removeAt(node.index);
         }

      }
   }

   public final HeapNode removeAt(int index) {
      HeapNode[] heap = this.elements;
      // After this decrement size() equals the last occupied slot, which is the slot later
      // detached and returned.
      UnsafeHolder.UNSAFE.putIntVolatile(this, IndexedHeap.sizeOffset, this.size() - 1);
      // If the target is the last slot no reordering is needed; otherwise the last node moves into
      // it, so removeAt(1) with size 5 swaps slots 1 and 4.
      if (index < this.size()) {
         this.swap(index, this.size());
         int parent = (index - 1) / 2;
         // The moved node sifts up when smaller than its parent and otherwise sifts down; index 0
         // always takes the downward path.
         if (index > 0 && ((Comparable) heap[index]).compareTo(heap[parent]) < 0) {
            this.swap(index, parent);

            while(true) {
               if (parent <= 0) {
                  break;
               }

               HeapNode[] nodes = this.elements;
               int grandParent = (parent - 1) / 2;
               if (((Comparable) nodes[grandParent]).compareTo(nodes[parent]) <= 0) {
                  break;
               }

               this.swap(parent, grandParent);
               parent = grandParent;
            }
         } else {

            while(true) {
               int left = 2 * index + 1;
               if (left >= this.size()) {
                  break;
               }

               HeapNode[] nodes = this.elements;
               int child = left;
               int right = left + 1;
               // Picks the smaller child so the parent stays no greater than either child.
               if (right < this.size() && ((Comparable) nodes[right]).compareTo(nodes[left]) < 0) {
                  child = right;
               }

               if (((Comparable) nodes[index]).compareTo(nodes[child]) <= 0) {
                  break;
               }

               this.swap(index, child);
               index = child;
            }
         }
      }

      // The removed node now sits in the old last slot; it is detached, given index -1 and cleared
      // from the array.
      HeapNode popped = heap[this.size()];
      popped.setHeap(null);
      popped.setIndex(-1);
      heap[this.size()] = null;
      return popped;
   }

   public final void swap(int i, int j) {
      HeapNode[] nodes = this.elements;
      HeapNode other = nodes[j];
      HeapNode current = nodes[i];
      nodes[i] = other;
      nodes[j] = current;
      other.setIndex(i);
      current.setIndex(j);
   }

   // Rethrows any throwable without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
