/*
 * Generic marker interface with an unused type parameter R.
 */
package unnamed

interface Tagged2<R>
