package com.zenvaria.tv.ui.screens.tv.live

internal class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Keys come from both position and item, so index must lie within items; an index outside
     * items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
