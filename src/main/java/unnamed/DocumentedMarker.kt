/*
 * Documented marker annotation for classes and functions.
 */
package unnamed

@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class DocumentedMarker
