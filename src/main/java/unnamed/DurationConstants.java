/*
 * Exposes one shared default Duration instance, built once when the class loads.
 */
package unnamed;

public final class DurationConstants {
    public static final Duration defaultDuration = new Duration((byte) 6);
}
