/*
 * Holds a zero constant and reads the EventListener factory companion during class initialization.
 */
package unnamed;

import coil.EventListener;

public abstract class EventListenerHolder {
    public static final int ZERO;

    static {
        ZERO = 0;
        EventListener.Factory.Companion companion = EventListener.Factory.Companion;
    }
}
