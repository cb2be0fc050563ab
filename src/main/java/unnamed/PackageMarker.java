/*
 * Package-private empty interface, visible only within this package.
 */
package unnamed;

interface PackageMarker {
}
