/*
 * Class-only annotation kept at runtime for reflection, itself annotated with RuntimeMarker.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS

@Retention(value = RUNTIME)
@Target(allowedTargets = [CLASS])
@RuntimeMarker
public annotation class RuntimeTypeMarker2()
