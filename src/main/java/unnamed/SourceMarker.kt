/*
 * Internal annotation kept only in source and dropped at compilation.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.SOURCE

@Retention(value = SOURCE)
internal annotation class SourceMarker()
