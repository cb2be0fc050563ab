package com.zenvaria.tv.ui.screens.settings

class ItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Every item shares the same (null) content type.
    override fun invoke(i: Int): Any? {
        // The discarded lookup still throws for an out-of-range index.
        items[i]
        return null
    }
}
