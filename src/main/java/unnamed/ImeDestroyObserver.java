/*
 * Lifecycle listener that acts only on ON_DESTROY: it fetches the activity's InputMethodManager
 * and, holding the lock object a shared hook returns for it, asks the hook for the served view; if
 * that view exists but is not attached to a window, the hook's reset runs, and a true result is
 * followed by a call to isActive().
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ImeDestroyObserver implements LifecycleEventListener {
    /**
     * Shared by all instances; its value is fetched through getValue on each destroy event.
     */
    public static final LazyHolder HOOK;

    public final HostActivity activity;

    static {
        DefaultValueFactory factory = DefaultValueFactory.INPUT_METHOD_HOOK;
        HOOK = new LazyHolder(factory);
    }

    public ImeDestroyObserver(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwnerRef owner, LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
            InputMethodHook hook = (InputMethodHook) HOOK.getValue();
            Object lock = hook.lock(inputMethodManager);
            // With no lock object, nothing is touched.
            if (lock != null) {
                boolean z;
                synchronized (lock) {
                    View servedView = hook.servedView(inputMethodManager);
                    if (servedView == null) {
                        return;
                    }
                    // An attached view is still in a window, so it is left alone.
                    if (servedView.isAttachedToWindow()) {
                        return;
                    }
                    z = hook.reset(inputMethodManager);
                }
                // Runs after the lock is released; its return value is discarded.
                if (z) {
                    inputMethodManager.isActive();
                }
            }
        }
    }
}
