package com.zenvaria.tv.ui.screens.tv.live

internal class IndexedItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Every card reports the same null content type, whatever its item; out-of-range indexes
     * still throw.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
