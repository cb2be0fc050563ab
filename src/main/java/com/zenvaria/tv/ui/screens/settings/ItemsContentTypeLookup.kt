/*
 * Maps a list index to the content type of the addon at that index.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CommunityAddon

private class ItemsContentTypeLookup(
    private val contentType: (CommunityAddon) -> Any?,
    private val items: List<CommunityAddon>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
