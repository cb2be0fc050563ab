/*
 * Documented, source-only annotation whose empty target list permits no element.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.SOURCE

@MustBeDocumented
@Retention(value = SOURCE)
@Target()
public annotation class SourceOnlyMarker5()
