/*
 * Immutable value holder for the ten shapes a selectable chip can take: the base shape, then
 * focused, pressed, selected and disabled, then their combinations. All fields are final and set
 * once by the constructor, so an instance never changes after creation. equals, hashCode and
 * toString each walk all ten fields in constructor order, so two instances whose fields compare
 * equal field by field are equal.
 */
package unnamed;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.graphics.Shape;

public final class SelectableChipShapes {
   /**
    * Six states, including plain disabled, are typed as RoundedCornerShape. The base shape and the
    * three disabled combinations that involve focus or selection accept any Shape.
    */
   public final RoundedCornerShape disabledShape;
   public final Shape focusedDisabledShape;
   public final Shape focusedSelectedDisabledShape;
   public final RoundedCornerShape focusedSelectedShape;
   public final RoundedCornerShape focusedShape;
   public final RoundedCornerShape pressedSelectedShape;
   public final RoundedCornerShape pressedShape;
   public final Shape selectedDisabledShape;
   public final RoundedCornerShape selectedShape;
   public final Shape shape;

   /**
    * Parameters follow a different order from the field declarations: base, focused, pressed,
    * selected, disabled, then the combined states. Callers must pass them in this order.
    */
   public SelectableChipShapes(
      Shape shape,
      RoundedCornerShape focusedShape,
      RoundedCornerShape pressedShape,
      RoundedCornerShape selectedShape,
      RoundedCornerShape disabledShape,
      RoundedCornerShape focusedSelectedShape,
      Shape focusedDisabledShape,
      RoundedCornerShape pressedSelectedShape,
      Shape selectedDisabledShape,
      Shape focusedSelectedDisabledShape
   ) {
      this.shape = shape;
      this.focusedShape = focusedShape;
      this.pressedShape = pressedShape;
      this.selectedShape = selectedShape;
      this.disabledShape = disabledShape;
      this.focusedSelectedShape = focusedSelectedShape;
      this.focusedDisabledShape = focusedDisabledShape;
      this.pressedSelectedShape = pressedSelectedShape;
      this.selectedDisabledShape = selectedDisabledShape;
      this.focusedSelectedDisabledShape = focusedSelectedDisabledShape;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && SelectableChipShapes.class == other.getClass()) {
         SelectableChipShapes that = (SelectableChipShapes)other;
         if (!Equality.areEqual(this.shape, that.shape)) {
            return false;
         } else if (!Equality.areEqual(this.focusedShape, that.focusedShape)) {
            return false;
         } else if (!Equality.areEqual(this.pressedShape, that.pressedShape)) {
            return false;
         } else if (!Equality.areEqual(this.selectedShape, that.selectedShape)) {
            return false;
         } else if (!Equality.areEqual(this.disabledShape, that.disabledShape)) {
            return false;
         } else if (!Equality.areEqual(this.focusedSelectedShape, that.focusedSelectedShape)) {
            return false;
         } else if (!Equality.areEqual(this.focusedDisabledShape, that.focusedDisabledShape)) {
            return false;
         } else if (!Equality.areEqual(this.pressedSelectedShape, that.pressedSelectedShape)) {
            return false;
         } else if (!Equality.areEqual(this.selectedDisabledShape, that.selectedDisabledShape)) {
            return false;
         } else {
            return Equality.areEqual(this.focusedSelectedDisabledShape, that.focusedSelectedDisabledShape);
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Folds each field into result with a multiplier of 31; two fields go through HashMixer.mix
      // instead of a direct hashCode call. Example: if every field hashed to 1, result would be 31
      // after shape, then (1+31)*31 = 992 after focusedShape.
      int result = this.shape.hashCode() * 31;
      result = (this.focusedShape.hashCode() + result) * 31;
      result = (this.pressedShape.hashCode() + result) * 31;
      result = (this.selectedShape.hashCode() + result) * 31;
      result = (this.disabledShape.hashCode() + result) * 31;
      result = (this.focusedSelectedShape.hashCode() + result) * 31;
      result = HashMixer.mix(this.focusedDisabledShape, result, 31);
      result = (this.pressedSelectedShape.hashCode() + result) * 31;
      result = HashMixer.mix(this.selectedDisabledShape, result, 31);
      // The last field is added without a final multiply by 31.
      return this.focusedSelectedDisabledShape.hashCode() + result;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("SelectableChipShape(shape=");
      builder.append(this.shape);
      builder.append(", focusedShape=");
      builder.append(this.focusedShape);
      builder.append(", pressedShape=");
      builder.append(this.pressedShape);
      builder.append(", selectedShape=");
      builder.append(this.selectedShape);
      builder.append(", disabledShape=");
      builder.append(this.disabledShape);
      builder.append(", focusedSelectedShape=");
      builder.append(this.focusedSelectedShape);
      builder.append(", focusedDisabledShape=");
      builder.append(this.focusedDisabledShape);
      builder.append(",pressedSelectedShape=");
      builder.append(this.pressedSelectedShape);
      builder.append(", selectedDisabledShape=");
      builder.append(this.selectedDisabledShape);
      builder.append(", focusedSelectedDisabledShape=");
      builder.append(this.focusedSelectedDisabledShape);
      builder.append(')');
      return builder.toString();
   }
}
