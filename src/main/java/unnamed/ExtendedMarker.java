/*
 * Marker interface: it extends Listener and declares no members of its own.
 */
package unnamed;

public interface ExtendedMarker extends Listener {
}
