/*
 * A no-argument click action that reports one item's media type and id to onMediaClick.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

internal class MobilePersonMediaClick(
    private val onMediaClick: (MediaType, Int) -> Unit,
    private val item: MediaItem,
) : (() -> Unit) {
    override fun invoke() {
        onMediaClick(item.mediaType, item.id)
    }
}
