/*
 * Adapter that hands each dispatched key event to the wrapped handler's c method and returns its
 * boolean result.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventForwarder implements ha3 {
    public final ei handler;

    public KeyEventForwarder(ei handler) {
        this.handler = handler;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return this.handler.c(event);
    }
}
