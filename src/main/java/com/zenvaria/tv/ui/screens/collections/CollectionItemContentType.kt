/*
 * Returns cardContentType for every grid index, so all collection cards report one content type.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

class CollectionItemContentType(private val items: List<MediaItem>, private val cardContentType: String) {
    operator fun invoke(index: Int): Any {
        val item = items[index]
        return cardContentType
    }
}
