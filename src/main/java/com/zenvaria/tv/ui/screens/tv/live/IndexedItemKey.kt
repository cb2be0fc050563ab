package com.zenvaria.tv.ui.screens.tv.live

internal class IndexedItemKey(
    private val key: (Int, SportsGuideEvent) -> Any,
    private val items: List<SportsGuideEvent>
) : (Int) -> Any {
    /**
     * Keys come from both position and event, so index must lie within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
