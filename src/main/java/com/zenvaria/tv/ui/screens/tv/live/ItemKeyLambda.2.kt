package com.zenvaria.tv.ui.screens.tv.live

/** List key for the row at [index]. */
internal class ItemKeyLambda(
    private val key: (SearchResult) -> Any,
    private val items: List<SearchResult>
) : (Int) -> Any {

    /**
     * Lazy list keys must be unique. The index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
