/*
 * Keeps a login form inside the visible, inset-free part of the screen. On every global layout
 * pass of the root view, it measures how far the root reaches past the window's visible frame and
 * under the system window insets, and pads the scroll view by those amounts. It then sizes the
 * action row from the scroller's width, that padding, the panel's own horizontal padding and a
 * pixel cap. Each attach call adds its own listener, and that listener keeps its Rect and location
 * array across passes.
 */
package com.zenvaria.tv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class SafeLoginBounds {
    private SafeLoginBounds() {}

    public static void attach(
            View document,
            ScrollView scroller,
            LinearLayout panel,
            View actionRow,
            int maximumWidthPixels) {
        document.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect visible = new Rect();
                    private final int[] location = new int[2];

                    @Override
                    public void onGlobalLayout() {
                        int width = document.getWidth();
                        int height = document.getHeight();
                        // Before the root is measured its size is zero, so the work waits for a
                        // later pass.
                        if (width <= 0 || height <= 0) return;

                        document.getWindowVisibleDisplayFrame(visible);
                        document.getLocationOnScreen(location);
                        int left = 0;
                        int right = 0;
                        int top = 0;
                        int bottom = 0;
                        // Each edge is how far the root reaches past the visible frame on that
                        // side, floored at zero. For example, a root 1080 high at y=0, with the
                        // frame's top at 48 and bottom at 1080, gets top 48 and bottom 0.
                        if (visible.width() > 0 && visible.height() > 0) {
                            left = Math.max(0, visible.left - location[0]);
                            right = Math.max(0, location[0] + width - visible.right);
                            top = Math.max(0, visible.top - location[1]);
                            bottom = Math.max(0, location[1] + height - visible.bottom);
                            // If the two sides together would take the whole width, that axis is
                            // left unpadded rather than squeezed to nothing; height is handled the
                            // same way.
                            if (left + right >= width) {
                                left = 0;
                                right = 0;
                            }
                            if (top + bottom >= height) {
                                top = 0;
                                bottom = 0;
                            }
                        }

                        // getRootWindowInsets and getRealSize are looked up by reflection. If
                        // either is missing or any call throws, the exception is swallowed and the
                        // frame-based values stand.
                        try {
                            Object insets = View.class
                                    .getMethod("getRootWindowInsets")
                                    .invoke(document);
                            if (insets != null) {
                                Point screen = new Point();
                                WindowManager windowManager =
                                        (WindowManager) document.getContext()
                                                .getSystemService(android.content.Context.WINDOW_SERVICE);
                                Display display = windowManager.getDefaultDisplay();
                                Display.class
                                        .getMethod("getRealSize", Point.class)
                                        .invoke(display, screen);
                                int insetLeft = (Integer) insets.getClass()
                                        .getMethod("getSystemWindowInsetLeft")
                                        .invoke(insets);
                                int insetRight = (Integer) insets.getClass()
                                        .getMethod("getSystemWindowInsetRight")
                                        .invoke(insets);
                                // Inset results can only raise the frame-based padding. On the
                                // right side, the distance measured is from the root's right edge
                                // to the screen's real width; e.g. screen 1920, root at x=0 and
                                // 1920 wide gives 0.
                                left = Math.max(left, LoginLayout.insideInset(insetLeft,
                                        location[0]));
                                right = Math.max(right, LoginLayout.insideInset(insetRight,
                                        screen.x - location[0] - width));
                            }
                        } catch (Exception ignored) {
                            // Platform inset APIs are best effort.
                        }

                        // Padding is written only when it differs, because setting it asks for
                        // another layout pass, and that pass runs this listener again.
                        if (scroller.getPaddingLeft() != left
                                || scroller.getPaddingRight() != right
                                || scroller.getPaddingTop() != top
                                || scroller.getPaddingBottom() != bottom) {
                            scroller.setPadding(left, top, right, bottom);
                        }
                        int scrollerWidth = scroller.getWidth();
                        // The padding above is still applied, but the width fit waits for a pass
                        // where the scroller has a size.
                        if (scrollerWidth <= 0) return;
                        int fitted = LoginLayout.fitWidth(
                                scrollerWidth,
                                left,
                                right,
                                panel.getPaddingLeft() + panel.getPaddingRight(),
                                maximumWidthPixels);
                        ViewGroup.LayoutParams layout = actionRow.getLayoutParams();
                        // As with the padding, the params are reassigned only on a change, since
                        // setLayoutParams triggers another layout.
                        if (layout.width != fitted) {
                            layout.width = fitted;
                            actionRow.setLayoutParams(layout);
                        }
                    }
                });
    }
}
