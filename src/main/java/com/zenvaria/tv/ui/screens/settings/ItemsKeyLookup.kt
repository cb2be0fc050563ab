/*
 * Maps a list index to the key computed for the addon there; the index must be in range.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CommunityAddon

private class ItemsKeyLookup(
    private val key: (CommunityAddon) -> Any,
    private val items: List<CommunityAddon>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
