/*
 * Adds no members to BaseMarker and serves only as a distinct subtype of it.
 */
package unnamed;

public interface ExtraMarker extends BaseMarker
{

}
