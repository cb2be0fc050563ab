/*
 * Wraps a TransformationMethod. It applies the delegate first, then runs EmojiHelper processing
 * over the full result when EmojiHelper reports load state 1. Focus changes are forwarded to the
 * delegate.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class TransformationWrapper implements TransformationMethod {
   public final TransformationMethod delegate;

   public TransformationWrapper(TransformationMethod delegate) {
      this.delegate = delegate;
   }

   @Override
   public final CharSequence getTransformation(CharSequence sequence, View view) {
      // In a view's edit mode the text is returned untouched, skipping both the delegate and the
      // emoji step.
      if (view.isInEditMode()) {
         return sequence;
      } else {
         TransformationMethod method = this.delegate;
         CharSequence transformed = sequence;
         if (method != null) {
            transformed = method.getTransformation(sequence, view);
         }

         sequence = transformed;
         // A null result from the delegate is returned as null without emoji processing.
         if (transformed != null) {
            sequence = transformed;
            if (EmojiHelper.get().getLoadState() == 1) {
               sequence = EmojiHelper.get().process(0, transformed.length(), 0, transformed);
            }
         }

         return sequence;
      }
   }

   @Override
   public final void onFocusChanged(View view, CharSequence sequence, boolean focused, int direction, Rect previouslyFocusedRect) {
      TransformationMethod method = this.delegate;
      if (method != null) {
         method.onFocusChanged(view, sequence, focused, direction, previouslyFocusedRect);
      }

   }
}
