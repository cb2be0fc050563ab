/*
 * Waits for a splash screen view to be added under the activity's decor view. When one appears, it
 * computes system window insets against the splash root view and then unregisters itself from the
 * decor view, so it reacts to only the first splash view. Removals are ignored.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.window.SplashScreenView;

import com.zenvaria.tv.MainActivity;

public final class SplashScreenWatcher implements ViewGroup.OnHierarchyChangeListener {
    public final MainActivity activity;

    public SplashScreenWatcher(MetaMarker metaMarker, MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View parent, View child) {
        if (child instanceof SplashScreenView) {
            SplashScreenView splashView = (SplashScreenView) child;
            WindowInsets insets = InsetsBuilders.newBuilder().build();
            // The rectangle starts at the widest possible bounds before computeSystemWindowInsets
            // writes local insets into it.
            Rect rect = new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if (insets == splashView.getRootView().computeSystemWindowInsets(insets, rect)) {
                rect.isEmpty();
            }
            ((ViewGroup) this.activity.getWindow().getDecorView()).setOnHierarchyChangeListener(null);
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View parent, View child) {
    }
}
