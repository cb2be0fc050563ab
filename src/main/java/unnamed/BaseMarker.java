/*
 * Marker interface that adds no members to those inherited from Listener.
 */
package unnamed;

public interface BaseMarker extends Listener {
}
