/*
 * Turns a key function of index and item into an index-only lookup over items.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

private class NetflixContentRowKey(
    private val key: (itemIndex: Int, item: MediaItem) -> Any,
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
