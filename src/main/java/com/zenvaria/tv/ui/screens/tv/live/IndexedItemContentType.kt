package com.zenvaria.tv.ui.screens.tv.live

internal class IndexedItemContentType(
    private val items: List<SportsGuideEvent>
) : (Int) -> Any? {
    /**
     * Every card reports the same null content type, whatever its event.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
