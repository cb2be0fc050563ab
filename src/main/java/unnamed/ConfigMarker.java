/*
 * Empty package-private interface carrying two marker annotations and no members.
 */
package unnamed;

@ApiMarker
@TypeMarker
interface ConfigMarker {
}
