/*
 * Marker annotation dropped after compilation, so no class file or reflection sees it.
 */
package unnamed

@Retention(AnnotationRetention.SOURCE)
annotation class SourceOnlyMarker4
