/*
 * Package-private interface with no members, useful only as a type tag.
 */
package unnamed;

interface EmptyMarker {
}
