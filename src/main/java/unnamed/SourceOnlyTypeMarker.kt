/*
 * Source-only annotation; its empty target list allows it on no element.
 */
package unnamed

import kotlin.annotation.AnnotationRetention.SOURCE

@Retention(value = SOURCE)
@Target()
public annotation class SourceOnlyTypeMarker()
