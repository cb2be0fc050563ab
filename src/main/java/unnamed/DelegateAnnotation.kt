/*
 * Documented annotation for classes and type uses that names a delegate class.
 */
package unnamed

import kotlin.reflect.KClass

@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class DelegateAnnotation(
	val with: KClass<*> = DefaultDelegate::class,
)
