/*
 * An optional that always reports a value as present and returns the wrapped value from get.
 * Equality, hashing and the "Optional.of(...)" text all come from that value.
 */
package unnamed;

public final class PresentOptional extends OptionalBase {
   public final Object value;

   public PresentOptional(Object value) {
      this.value = value;
   }

   @Override
   public final Object get() {
      return this.value;
   }

   @Override
   public final boolean isPresent() {
      return true;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      if(other instanceof PresentOptional) {
         PresentOptional optional = (PresentOptional)other;
         // A null value would throw here, and equally in hashCode and toString.
         equal = this.value.equals(optional.value);
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Adds a fixed constant, so the hash differs from the bare value's own hash.
      return this.value.hashCode() + 1502476572;
   }

   @Override
   public final String toString() {
      return StringConcat.concat("Optional.of(", this.value.toString(), ")");
   }
}
