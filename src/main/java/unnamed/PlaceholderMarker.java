/*
 * Package-private interface without members, carrying only two marker annotations.
 */
package unnamed;

@ClassMarker
@InterfaceMarker
interface PlaceholderMarker {
}
