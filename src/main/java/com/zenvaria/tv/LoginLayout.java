package com.zenvaria.tv;

/**
 * Sizes for the login form: how much of a system-window inset reaches into a view, and how wide
 * the action row may be once the safe-area padding is taken off.
 */
public final class LoginLayout {
    private LoginLayout() {}

    /**
     * The part of an inset, measured from the screen edge, that falls inside a view whose edge
     * lies offset pixels from that screen edge: a 48px inset with the view 20px in gives 28.
     */
    public static int insideInset(int inset, int offset) {
        return Math.max(0, inset - Math.max(0, offset));
    }

    /**
     * The width left for the action row inside the scroller after the safe-area padding and the
     * panel's own horizontal padding, capped at maximumWidthPixels and never negative.
     */
    public static int fitWidth(int scrollerWidth, int left, int right, int panelHorizontalPadding,
            int maximumWidthPixels) {
        int available = scrollerWidth - left - right - panelHorizontalPadding;
        return Math.max(0, Math.min(maximumWidthPixels, available));
    }
}
