package com.zenvaria.tv.ui.screens.settings

/**
 * Item key factory for the catalog list.
 */
class CatalogItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if index is outside items; the key receives both the index and its item.
        return key(index, items[index])
    }
}
