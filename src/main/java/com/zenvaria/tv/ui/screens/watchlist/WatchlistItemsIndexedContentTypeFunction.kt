package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

internal class WatchlistItemsIndexedContentTypeFunction(
    private val items: List<MediaItem>,
) : Function1<Int, Any?> {
    // The item is looked up, but all items share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though the value is unused.
        items[index]
        return null
    }
}
