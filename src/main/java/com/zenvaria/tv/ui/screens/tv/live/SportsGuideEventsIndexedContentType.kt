package com.zenvaria.tv.ui.screens.tv.live

/**
 * Default indexed content type: reads the item and always yields null.
 */
class SportsGuideEventsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the bounds check, so an out-of-range index still throws.
        items[index]
        return null
    }
}
