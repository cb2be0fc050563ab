/*
 * Marker for classes and functions; with no explicit retention, Kotlin's default RUNTIME applies.
 */
package unnamed

@kotlin.annotation.Target(
	kotlin.annotation.AnnotationTarget.CLASS,
	kotlin.annotation.AnnotationTarget.FUNCTION,
)
annotation class RuntimeMarker
