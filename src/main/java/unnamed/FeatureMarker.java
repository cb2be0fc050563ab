/*
 * Marker interface that adds no members of its own to MarkerBase.
 */
package unnamed;

public interface FeatureMarker extends MarkerBase {
}
