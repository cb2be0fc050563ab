/*
 * Documented annotation kept in binaries, not readable through reflection. It is allowed on
 * classes, functions, value parameters, constructors and annotation classes.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY
import kotlin.annotation.AnnotationTarget.ANNOTATION_CLASS
import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.AnnotationTarget.CONSTRUCTOR
import kotlin.annotation.AnnotationTarget.FUNCTION
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

@Target(allowedTargets = [CLASS, FUNCTION, VALUE_PARAMETER, CONSTRUCTOR, ANNOTATION_CLASS])
@MustBeDocumented
@Retention(value = BINARY)
public annotation class MetaMarker
