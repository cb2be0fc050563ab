/*
 * Scrolls a RecyclerLayout one unit step in a stored direction rather than toward a computed
 * offset. The vector is ±1 on the layout's axis and null once the direction is 0. targetPosition
 * starts at -2. onStop clears the direction and hands focus to the view now at the target
 * position.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

public final class SmoothScroller extends SmoothScrollerBase {
   public int direction;
   public final boolean forward;
   public final RecyclerLayout layout;

   public SmoothScroller(RecyclerLayout layout, int direction, boolean forward) {
      super(layout);
      this.layout = layout;
      this.direction = direction;
      this.forward = forward;
      this.targetPosition = -2;
   }

   @Override
   public final PointF computeScrollVectorForPosition(int position) {
      int direction = this.direction;
      PointF vector;
      if(direction == 0) {
         vector = null;
      } else {
         int sign;
         int flags = this.layout.layoutFlags;
         // When this flag bit is set the sign is inverted: direction 3 gives -1 and direction -2
         // gives +1. Without it the sign simply follows the direction.
         if((262144 & flags) != 0) {
            if(direction > 0) {
               sign = -1;
            } else {
               sign = 1;
            }
         } else if(direction < 0) {
            sign = -1;
         } else {
            sign = 1;
         }

         // A horizontal layout gets the step on x, a vertical one on y.
         if(!this.layout.vertical) {
            float x = (float)sign;
            vector = new PointF(x, 0.0F);
         } else {
            float y = (float)sign;
            vector = new PointF(0.0F, y);
         }
      }

      return vector;
   }

   @Override
   public final void onStop() {
      super.onStop();
      // Resetting the direction makes later vector requests return null until a new direction is
      // set.
      this.direction = 0;
      int position = this.targetPosition;
      View view = this.recycler.layoutManager.findViewByPosition(position);
      // If no view is laid out at the target position, onFocusFound is not called.
      if(view != null) {
         View focused = view.findFocus();
         this.layout.onFocusFound(view, focused, true, 0, 0);
      }

   }
}
