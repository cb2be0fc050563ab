/*
 * Interface with no members, tagged by two marker annotations.
 */
package unnamed

@ServiceMarker
@InternalApi
interface ProvidedService
