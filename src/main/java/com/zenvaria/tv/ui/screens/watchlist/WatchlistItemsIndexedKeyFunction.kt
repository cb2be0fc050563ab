/*
 * Adapts a key lambda that takes index and media item to the index-only form a lazy grid calls,
 * reading the item by position.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

internal class WatchlistItemsIndexedKeyFunction(
    private val key: Function2<Int, MediaItem, Any>,
    private val items: List<MediaItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
