/*
 * Repeatable class annotation kept in class files but not visible through reflection. Repeated
 * uses are collected into the value array of TagContainer.
 */
package unnamed

@MarkerAnnotation
@MetaAnnotation
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
@JvmRepeatable(Tag.TagContainer::class)
annotation class Tag()
{

    @MarkerAnnotation
    @MetaAnnotation
    @Target(AnnotationTarget.CLASS)
    @Retention(AnnotationRetention.BINARY)
    annotation class TagContainer(val value: Array<Tag>)
}
