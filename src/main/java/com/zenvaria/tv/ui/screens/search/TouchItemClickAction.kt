/*
 * Binds one media item to the item-click callback for touch clicks.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

internal class TouchItemClickAction(private val onItemClick: (MediaItem) -> Unit, private val item: MediaItem) : () -> Unit {
    override fun invoke() = onItemClick(item)
}
