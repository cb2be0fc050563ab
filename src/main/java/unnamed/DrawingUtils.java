package unnamed;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.geometry.SizeKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.unit.Dp;

public abstract class DrawingUtils {

   /**
    * Returns the anchor's size as a rect translated by its offset minus {@code pos},
    * or null when the anchor is not placed or {@code pos} is unspecified.
    */
   public static final Rect rectAtOffset(LayoutAnchor anchor, long pos) {
      if (!anchor.isPlaced() || OffsetKt.isUnspecified_k_4lQ0M(pos)) {
         return null;
      }
      long size = ((Size)anchor.sizeState.getValue()).unbox_impl();
      long offset = ((Offset)anchor.offsetState.getValue()).unbox_impl();
      // The rect is placed at offset minus pos. For example, offset (10, 20) with pos (4, 5) puts
      // it at (6, 15).
      pos = Offset.minus_MK_Hz9U(offset, pos);
      return SizeKt.toRect_uvyYCjk(size).translate_k_4lQ0M(pos);
   }

   // Takes each value from other, falls back to base, then to a default.
   public static final BorderStyle mergeStyles(BorderStyle base, BorderStyle other) {
      long other_color = other.color;
      if (Color.equals_impl0(other_color, Color.Companion.getUnspecified_0d7_KjU())) {
         other_color = base.color;
      }

      // Transparent is the final fallback, so the result never carries an unspecified color.
      if (Color.equals_impl0(other_color, Color.Companion.getUnspecified_0d7_KjU())) {
         other_color = Color.Companion.getTransparent_0d7_KjU();
      }

      float other_width = other.width;
      if (Float.isNaN(other_width)) {
         other_width = base.width;
      }

      // NaN marks an unset width. When both widths are NaN, the width becomes 0.dp.
      if (Float.isNaN(other_width)) {
         other_width = Dp.constructor_impl(0.0F);
      }

      float other_alpha = other.alpha;
      // Alpha outside [0, 1] counts as unset. NaN is included, because every comparison with NaN
      // is false.
      if (!(0.0F <= other_alpha && other_alpha <= 1.0F)) {
         other_alpha = base.alpha;
      }

      float resolvedAlpha;
      if (0.0F <= other_alpha && other_alpha <= 1.0F) {
         resolvedAlpha = other_alpha;
      } else {
         // If neither alpha is in range, the result is 0. For example, other 1.5 and base -1 give
         // 0.
         resolvedAlpha = 0.0F;
      }

      return new BorderStyle(other_color, other_width, resolvedAlpha);
   }
}
