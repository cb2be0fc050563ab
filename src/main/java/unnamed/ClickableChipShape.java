/*
 * Immutable holder for the five shapes a clickable chip uses: default, focused, pressed, disabled
 * and focused-while-disabled. Equality, hashing and the string form all cover the five fields in
 * the same order, so two instances built from equal shapes compare equal and hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.graphics.Shape;

public final class ClickableChipShape {
    public final RoundedCornerShape disabledShape;
    public final Shape focusedDisabledShape;
    public final RoundedCornerShape focusedShape;
    public final RoundedCornerShape pressedShape;
    public final Shape shape;

    public ClickableChipShape(Shape shape, RoundedCornerShape roundedCornerShape, RoundedCornerShape roundedCornerShape2, RoundedCornerShape roundedCornerShape3, Shape shape2) {
        this.shape = shape;
        this.focusedShape = roundedCornerShape;
        this.pressedShape = roundedCornerShape2;
        this.disabledShape = roundedCornerShape3;
        this.focusedDisabledShape = shape2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class<?> cls = obj.getClass();
        // Requires the exact class, so an instance of any other class is never equal, even if it
        // holds the same shapes.
        if (ClickableChipShape.class != cls) {
            return false;
        }
        ClickableChipShape clickableChipShape = (ClickableChipShape) obj;
        if (!Intrinsics.areEqual(this.shape, clickableChipShape.shape)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.focusedShape, clickableChipShape.focusedShape)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pressedShape, clickableChipShape.pressedShape)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.disabledShape, clickableChipShape.disabledShape)) {
            return false;
        }
        return Intrinsics.areEqual(this.focusedDisabledShape, clickableChipShape.focusedDisabledShape);
    }

    @Override
    public final int hashCode() {
        // Folds the five fields with the usual multiplier 31, from shape through
        // focusedDisabledShape. Each field must be non-null here, while equals tolerates nulls.
        return this.focusedDisabledShape.hashCode() + ((this.disabledShape.hashCode() + ((this.pressedShape.hashCode() + ((this.focusedShape.hashCode() + (this.shape.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ClickableChipShape(shape=" + this.shape + ", focusedShape=" + this.focusedShape + ", pressedShape=" + this.pressedShape + ", disabledShape=" + this.disabledShape + ", focusedDisabledShape=" + this.focusedDisabledShape + ')';
    }
}
