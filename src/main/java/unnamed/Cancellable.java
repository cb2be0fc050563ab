/*
 * Marker interface that adds no members to og6.
 */
package unnamed;

public interface Cancellable extends og6 {
}
