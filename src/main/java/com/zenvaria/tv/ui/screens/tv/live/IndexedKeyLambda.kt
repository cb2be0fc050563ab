package com.zenvaria.tv.ui.screens.tv.live

/**
 * Item key for a row, computed by [key] from the row's index and item.
 */
class IndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws here.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
