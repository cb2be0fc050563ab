/*
 * Adapts an (index, item) key function to an index-only form by looking up items.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

private class ItemKeyProvider(
    private val key: (index: Int, item: MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
