package unnamed

/**
 * Kept in class files but hidden from reflection, and may repeat on one class.
 */
@kotlin.annotation.Target(AnnotationTarget.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Repeatable
annotation class TypeTag
