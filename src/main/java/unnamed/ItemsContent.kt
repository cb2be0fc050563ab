/*
 * Declares content either as count entries, each described by index through key, item and content
 * type lambdas, or as one entry built from a data value.
 */
package unnamed

@DefaultsCompat
@ScopeMarker
public interface ItemsContent {
    public fun items(
        count: Int,
        key: ((index: Int) -> Any)?,
        item: (index: Int, value: Any?) -> Any?,
        contentType: (index: Int) -> Any?,
        next: CompositableInterface,
    )

    public fun item(
        key: Any?,
        contentType: (value: Any?) -> Any?,
        data: Any?,
        item: (key: Any?, contentType: Any?, value: Any?) -> Any?,
    )
}
