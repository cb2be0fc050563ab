/*
 * Class-only annotation kept in binaries but not visible through reflection.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY
import kotlin.annotation.AnnotationTarget.CLASS

@Target(allowedTargets = [CLASS])
@Retention(value = BINARY)
public annotation class TypeOnlyMarker()
