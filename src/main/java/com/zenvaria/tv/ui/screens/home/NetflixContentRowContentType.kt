/*
 * Maps an item index to a content-type tag, "placeholder_card" for placeholders and
 * "netflix_media_card" otherwise.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

private class NetflixContentRowContentType(
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return if (item.isPlaceholder) "placeholder_card" else "netflix_media_card"
    }
}
