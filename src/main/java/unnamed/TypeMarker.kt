/*
 * Documented class annotation stored in class files, itself marked with MarkerAnnotation.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY
import kotlin.annotation.AnnotationTarget.CLASS

@Target(CLASS)
@MustBeDocumented
@Retention(BINARY)
@MarkerAnnotation
public annotation class TypeMarker
