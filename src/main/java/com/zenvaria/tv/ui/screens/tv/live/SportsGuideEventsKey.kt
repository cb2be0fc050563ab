package com.zenvaria.tv.ui.screens.tv.live

/**
 * Maps a list index to the key of the item at that index.
 */
class SportsGuideEventsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws. The keys produced must be unique within the list.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
