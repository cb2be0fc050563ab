/*
 * Adds no members to CoreMarker and serves only as a distinct subtype of it.
 */
package unnamed;

public interface FlaggedMarker extends CoreMarker {
}
