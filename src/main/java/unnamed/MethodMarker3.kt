/*
 * Marker annotation for functions, kept only in source and absent from compiled classes.
 */
package unnamed

@ApiAnnotation
@MarkerAnnotation
@MetaAnnotation
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class MethodMarker3()
