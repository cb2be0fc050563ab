/*
 * Accessibility delegate for a NestedScrollView. It reports the view as a ScrollView, exposes
 * scroll position and range on events, and adds scroll actions to its node info depending on the
 * current position. When a service asks, it performs page-sized scrolls. Action handling first
 * lets the parent delegate try, then moves by one visible page, clamped between 0 and the scroll
 * range.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollViewAccessibilityDelegate extends r4 {
    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        accessibilityEvent.setClassName(ScrollView.class.getName());
        // A scroll range of 0 means all content fits, so the view is reported as not scrollable.
        accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, b5 accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        accessibilityNodeInfoCompat.h(ScrollView.class.getName());
        // A disabled view, or one whose content fits, gets no scroll actions.
        if (nestedScrollView.isEnabled()) {
            int scrollRange = nestedScrollView.getScrollRange();
            if (scrollRange > 0) {
                accessibilityNodeInfoCompat.n();
                // Scrolled below the top, so the backward actions are added.
                if (nestedScrollView.getScrollY() > 0) {
                    accessibilityNodeInfoCompat.b(v4.f);
                    accessibilityNodeInfoCompat.b(v4.g);
                }
                // Not yet at the bottom, so the forward actions are added.
                if (nestedScrollView.getScrollY() < scrollRange) {
                    accessibilityNodeInfoCompat.b(v4.e);
                    accessibilityNodeInfoCompat.b(v4.i);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        // The page size starts as the full height. When the view is untransformed and partly on
        // screen, only the visible rectangle's height is used, so one step covers what the user
        // can actually see.
        int height = nestedScrollView.getHeight();
        Rect rect = new Rect();
        if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
            height = rect.height();
        }
        // 4096 scrolls forward by one viewport, 8192 scrolls backward
        if (i == 4096) {
            // The target is one page below, where a page is the height minus the top and bottom
            // padding, capped at the scroll range. For example, height 1000, padding 50 and 50,
            // scrollY 300 and range 1000 give min(900 + 300, 1000) = 1000.
            i = Math.min(((height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()) + nestedScrollView.getScrollY(), nestedScrollView.getScrollRange());
            // Already at the target, which is the end of the range, so the action is reported as
            // not handled.
            if (i == nestedScrollView.getScrollY()) {
                return false;
            }
            // The target is passed as a delta from the current scrollY, and the x argument is the
            // negative of scrollX.
            nestedScrollView.p(0 - nestedScrollView.getScrollX(), i - nestedScrollView.getScrollY(), true);
            return true;
        }
        // Backward action, by either the 8192 id or the scroll-up action id. The target is one
        // page up, floored at 0; for example, scrollY 300 with a 900 page gives max(-600, 0) = 0.
        if (i == 8192 || i == android.R.id.accessibilityActionScrollUp) {
            i = Math.max((nestedScrollView.getScrollY() - ((height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop())) - 0, 0);
            if (i == nestedScrollView.getScrollY()) {
                return false;
            }
            nestedScrollView.p(0 - nestedScrollView.getScrollX(), i - nestedScrollView.getScrollY(), true);
            return true;
        }
        // Any other action id is left unhandled; scroll-down is computed exactly like the 4096
        // forward case.
        if (i != android.R.id.accessibilityActionScrollDown) {
            return false;
        }
        i = Math.min(((height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()) + nestedScrollView.getScrollY(), nestedScrollView.getScrollRange());
        if (i == nestedScrollView.getScrollY()) {
            return false;
        }
        nestedScrollView.p(0 - nestedScrollView.getScrollX(), i - nestedScrollView.getScrollY(), true);
        return true;
    }
}
