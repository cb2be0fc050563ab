/*
 * Live reversed view of a backing list, so reads and writes go straight through. An element index
 * i maps to backing index size - 1 - i. An insertion or iterator position p maps to size - p.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReversedList extends AbstractList<Object> {
   public final List<Object> backingList;

   public ReversedList(List<Object> list) {
      super();
      // Dereferences the argument, so a null list throws NullPointerException at construction.
      list.getClass();
      this.backingList = list;
   }

   /**
    * Maps a position between elements. With size 3, position 0 becomes 3, so add(0, x) appends x
    * to the backing list and x then appears first here.
    */
   public final int reverseIndex(int index) {
      int size = this.backingList.size();
      CancellableRunner.checkPositionIndex(index, size);
      return size - index;
   }

   @Override
   public final void add(int index, Object element) {
      this.backingList.add(this.reverseIndex(index), element);
   }

   @Override
   public final void clear() {
      this.backingList.clear();
   }

   @Override
   public final Object get(int index) {
      List list = this.backingList;
      int size = list.size();
      CancellableRunner.checkElementIndex(index, size);
      return list.get(size - 1 - index);
   }

   @Override
   public final Iterator<Object> iterator() {
      return this.listIterator();
   }

   @Override
   public final ListIterator<Object> listIterator(int index) {
      int start = this.reverseIndex(index);
      ListIterator iterator = this.backingList.listIterator(start);
      return new ReversedListIterator(this, iterator);
   }

   @Override
   public final Object remove(int index) {
      List list = this.backingList;
      int size = list.size();
      CancellableRunner.checkElementIndex(index, size);
      return list.remove(size - 1 - index);
   }

   @Override
   public final void removeRange(int fromIndex, int toIndex) {
      this.subList(fromIndex, toIndex).clear();
   }

   @Override
   public final Object set(int index, Object element) {
      List list = this.backingList;
      int size = list.size();
      CancellableRunner.checkElementIndex(index, size);
      return list.set(size - 1 - index, element);
   }

   @Override
   public final int size() {
      return this.backingList.size();
   }

   @Override
   public final List<Object> subList(int fromIndex, int toIndex) {
      List list = this.backingList;
      CancellableRunner.checkRangeBounds(fromIndex, toIndex, list.size());
      // Swaps and maps the ends. With size 5, subList(1, 3) takes backing subList(2, 4) and
      // reverses it, giving backing elements 3 and then 2.
      return ListUtils.reverse(list.subList(this.reverseIndex(toIndex), this.reverseIndex(fromIndex)));
   }
}
