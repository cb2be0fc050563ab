/*
 * Documented marker annotation without members, stored in binaries, invisible to reflection.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY

@MustBeDocumented
@Retention(value = BINARY)
public annotation class DocumentedMarker2()
