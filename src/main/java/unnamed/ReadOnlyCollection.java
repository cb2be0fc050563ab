/*
 * A read-only Set view over one of two store types, chosen by a kind byte: an ElementStore for
 * kind 0, an EntryStore for any other kind. contains, containsAll, isEmpty, size and iterator cast
 * the source to the matching store and forward to it. add, addAll, clear, remove, removeAll and
 * retainAll throw UnsupportedOperationException whatever the kind. Both toArray forms hand this
 * view to CollectionArrays.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class ReadOnlyCollection implements Set, MappedMarker {
   /**
    * 0 means the source is an ElementStore and any other value an EntryStore. A source of the
    * other type fails with ClassCastException on the first query.
    */
   public final byte kind;
   public final Object source;

   public ReadOnlyCollection(byte kind, Object source) {
      this.kind = kind;
      this.source = source;
   }

   /**
    * The switch on kind is kept in every mutator, but both branches throw the same exception.
    */
   @Override
   public boolean add(Object element) {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public boolean addAll(Collection elements) {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public void clear() {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public final boolean contains(Object element) {
      byte kind = this.kind;
      Object source = this.source;
      switch(kind) {
         case 0:
            return ((ElementStore)source).contains(element);
         default:
            return ((EntryStore)source).contains(element);
      }
   }

   /**
    * Returns true only when every element of the argument is in the store, and stops at the first
    * missing one. An empty argument returns true for both kinds.
    */
   @Override
   public final boolean containsAll(Collection elements) {
      byte kind = this.kind;
      boolean result = true;
      Object source = this.source;
      switch(kind) {
         case 0:
            // For kind 0, an empty argument skips iteration and reaches the final return of true.
            Iterable iterable = (Iterable)elements;
            ElementStore store = (ElementStore)source;
            elements = (Collection)iterable;
            if (!((Collection)elements).isEmpty()) {
               Iterator iterator = iterable.iterator();

               while(true) {
                  if (!iterator.hasNext()) {
                     return result;
                  }

                  if (!store.contains(iterator.next())) {
                     return false;
                  }
               }
            }
            break;
         default:
            Iterable entries = (Iterable)elements;
            EntryStore entryStore = (EntryStore)source;
            Iterator entryIterator = entries.iterator();

            // The loop continues while each next element is contained. With store {a, b} and
            // argument [a, c], a passes, c fails, and the method returns false.
            do {
               if (!entryIterator.hasNext()) {
                  return result;
               }
            } while(entryStore.contains(entryIterator.next()));

            return false;
      }

      return result;
   }

   @Override
   public final boolean isEmpty() {
      byte kind = this.kind;
      Object source = this.source;
      switch(kind) {
         case 0:
            return ((ElementStore)source).isEmpty();
         default:
            return ((EntryStore)source).isEmpty();
      }
   }

   /**
    * Both branches wrap the store in a SetIteratorBlock, whose byte tells it which store type it
    * holds, and pass that to CommonUtils.iteratorOf.
    */
   @Override
   public Iterator iterator() {
      byte kind = this.kind;
      Object source = this.source;
      switch(kind) {
         case 0:
            return CommonUtils.iteratorOf(new SetIteratorBlock((ElementStore)source, null, (byte)0));
         default:
            return CommonUtils.iteratorOf(new SetIteratorBlock((EntryStore)source, null, (byte)1));
      }
   }

   @Override
   public boolean remove(Object element) {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public boolean removeAll(Collection elements) {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public boolean retainAll(Collection elements) {
      switch(this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   /**
    * Reads the store's size field directly rather than counting elements.
    */
   @Override
   public final int size() {
      byte kind = this.kind;
      Object source = this.source;
      switch(kind) {
         case 0:
            return ((ElementStore)source).size;
         default:
            return ((EntryStore)source).size;
      }
   }

   @Override
   public final Object[] toArray() {
      switch(this.kind) {
         case 0:
            return CollectionArrays.toObjectArray(this);
         default:
            return CollectionArrays.toObjectArray(this);
      }
   }

   /**
    * The caller's array is passed along unchanged to CollectionArrays.toArrayInto.
    */
   @Override
   public final Object[] toArray(Object[] array) {
      switch(this.kind) {
         case 0:
            return CollectionArrays.toArrayInto(this, array);
         default:
            return CollectionArrays.toArrayInto(this, array);
      }
   }
}
