/*
 * Animator update listener that applies one effect chosen by kind. Kind 0 sets a SearchOrbView's
 * color from the animated Integer, and kind 1 sets its z from the animated fraction. Any other
 * kind sets an alpha on the target's c and d fields and then invalidates its s field.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.leanback.widget.SearchOrbView;

public final class SearchOrbAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final byte kind;
    public final Object target;
    
    public SearchOrbAnimatorListener(final byte kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (kind) {
            default: {
                // Animated values from 0 to 1 map to alpha 0 to 255 with truncation, so 0.5 gives
                // 127.
                final int n = (int)((Float)valueAnimator.getAnimatedValue() * 255.0f);
                final androidx.recyclerview.widget.b b = (androidx.recyclerview.widget.b)target;
                b.c.setAlpha(n);
                b.d.setAlpha(n);
                b.s.invalidate();
                return;
            }
            case 1: {
                ((SearchOrbView)target).setSearchOrbZ(valueAnimator.getAnimatedFraction());
                return;
            }
            case 0: {
                ((SearchOrbView)target).setOrbViewColor((Integer)valueAnimator.getAnimatedValue());
                return;
            }
        }
    }
}
