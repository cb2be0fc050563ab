/*
 * Class marker annotation that stays readable through reflection at runtime.
 */
package unnamed

@ApiAnnotation
@MarkerAnnotation
@MetaAnnotation
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RuntimeTypeMarker
