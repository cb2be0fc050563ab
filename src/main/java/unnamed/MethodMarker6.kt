/*
 * Marker for functions and constructors, recorded in class files but not readable through
 * reflection.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY
import kotlin.annotation.AnnotationTarget.CONSTRUCTOR
import kotlin.annotation.AnnotationTarget.FUNCTION

@Target(allowedTargets = [FUNCTION, CONSTRUCTOR])
@Retention(value = BINARY)
public annotation class MethodMarker6()
