/*
 * Forwards alpha, translation, duration, listener and cancel requests to a view's
 * ViewPropertyAnimator. The view is held only through a WeakReference, so the wrapper does not
 * keep it reachable, and each call does nothing once the view has been collected.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AnimatorWrapper {
    public final WeakReference viewRef;

    public AnimatorWrapper(final View animating) {
        this.viewRef = new WeakReference(animating);
    }

    public final void setAlpha(final float value) {
        final View view = (View) viewRef.get();
        if (view != null) {
            view.animate().alpha(value);
        }
    }

    public final void cancelAnimation() {
        final View view = (View) viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public final void setDuration(final long duration) {
        final View view = (View) viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
    }

    public final void setListener(final gf7 value) {
        final View view = (View) viewRef.get();
        if (view != null) {
            if (value != null) {
                // A non-null listener is wrapped together with the view before it is set, and null
                // clears any listener already on the animator.
                view.animate().setListener(new cf7(value, view, (byte) 0));
            } else {
                view.animate().setListener(null);
            }
        }
    }

    public final void setTranslationY(final float value) {
        final View view = (View) viewRef.get();
        if (view != null) {
            view.animate().translationY(value);
        }
    }
}
