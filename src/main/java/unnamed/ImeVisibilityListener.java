/*
 * Keeps a shared AtomicBoolean up to date with whether bit 8 is set in the controllable insets
 * types. The flag is rewritten on every change the window insets controller reports.
 */
package unnamed;

import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean imeControllable;

    public ImeVisibilityListener(AtomicBoolean atomicBoolean) {
        this.imeControllable = atomicBoolean;
    }

    @Override // android.view.WindowInsetsController.OnControllableInsetsChangedListener
    public final void onControllableInsetsChanged(WindowInsetsController windowInsetsController, int i) {
        // Example: a types mask of 9 sets the flag to true, and a mask of 1 sets it to false.
        this.imeControllable.set((i & 8) != 0);
    }
}
