/*
 * Interface with no members, carrying the ApiMarker annotation.
 */
package unnamed;

@ApiMarker
public interface QualifiedMarker {

}
