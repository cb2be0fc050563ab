package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

// Every item shares the same (null) content type; the item is still looked up by index.
internal class ItemTypeFunction(private val items: List<MediaItem>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup makes an out-of-range index throw instead of returning null.
        items[i]
        return null
    }
}
