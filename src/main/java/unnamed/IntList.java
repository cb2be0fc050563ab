/*
 * Immutable-size list of ints over a given array. It offers checked reads, element-wise equality,
 * a List-style hash and a bracketed text form.
 */
package unnamed;

import java.io.Serializable;

public final class IntList implements Serializable {
   public static final IntList EMPTY = new IntList(new int[0]);
   public final int[] values;
   public final int size;

   public IntList(int[] values) {
      this.values = values;
      this.size = values.length;
   }

   public final int get(int index) {
      // pa7.V receives the index and size before the array is read.
      pa7.V(index, this.size);
      return this.values[index];
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof IntList) || this.size != ((IntList)other).size) {
         return false;
      } else {
         int count = this.size;

         for(int index = 0; index < count; ++index) {
            if(this.get(index) != ((IntList)other).get(index)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public final int hashCode() {
      int hash = 1;
      int index = 0;

      for(int count = this.size; index < count; ++index) {
         // Shifting left by 5 and subtracting gives hash times 31, so [1, 2] hashes to
         // (1*31+1)*31+2 = 994.
         hash = (hash << 5) - hash;
         hash += this.values[index];
      }

      return hash;
   }

   @Override
   public final String toString() {
      if(this.size == 0) {
         return "[]";
      } else {
         // Reserves 5 characters per element up front and grows further if needed.
         StringBuilder builder = new StringBuilder(this.size * 5);
         builder.append('[');
         builder.append(this.values[0]);
         int count = this.size;

         for(int index = 1; index < count; ++index) {
            builder.append(", ");
            int[] values = this.values;
            builder.append(values[index]);
         }

         builder.append(']');
         return builder.toString();
      }
   }
}
