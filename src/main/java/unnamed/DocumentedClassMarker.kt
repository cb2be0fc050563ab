/*
 * Memberless marker kept in class files and shown in generated documentation.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.BINARY

@MustBeDocumented
@Retention(value = BINARY)
public annotation class DocumentedClassMarker()
