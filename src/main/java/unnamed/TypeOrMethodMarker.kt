/*
 * Marker for classes or functions, kept in class files but not visible through reflection.
 */
package unnamed

@MetaAnnotation
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@MarkerAnnotation
@ApiAnnotation
annotation class TypeOrMethodMarker()
