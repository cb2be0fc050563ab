/*
 * Turns a media item into a details-navigation callback carrying the item's media type and id.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

/**
 * Captures the item at construction; every invocation uses that same item.
 */
internal class OpenDetailsAction(
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override operator fun invoke() {
        onNavigateToDetails(item.mediaType, item.id)
    }
}
