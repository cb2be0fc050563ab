/*
 * Empty package-private interface declaring no members or annotations.
 */
package unnamed;

interface Marker {
}
