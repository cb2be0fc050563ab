package com.zenvaria.tv.ui.screens.tv.live

/**
 * Maps a list index to the key built from the index and the item at that index.
 */
class SportsGuideEventsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The key may depend on position as well as on the item. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
