/*
 * Binds one media item to an item-click callback as a no-argument action.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

internal class CardItemClickAction(private val onItemClick: (MediaItem) -> Unit, private val item: MediaItem) : () -> Unit {
    override fun invoke() = onItemClick(item)
}
