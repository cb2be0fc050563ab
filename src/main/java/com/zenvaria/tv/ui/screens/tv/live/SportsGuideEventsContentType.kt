package com.zenvaria.tv.ui.screens.tv.live

/**
 * Maps a list index to the content type of the item at that index.
 */
class SportsGuideEventsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws. Equal results let the list reuse compositions across items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
