/*
 * Marker interface that adds no members beyond Listener.
 */
package unnamed;

public interface Marker3 extends Listener {
}
