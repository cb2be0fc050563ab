/*
 * Draws one community addon row for a lazy list index. Its installed and busy flags come from set
 * membership by manifest id and transport URL. Focus and selection write the row's transport URL
 * into the shared state holders, where the screen can read them.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.CommunityAddon

/**
 * Each row registers its [FocusRequester] into the screen-level [rowRequesters]
 * map, keyed by the addon's transport URL, and removes it again when disposed.
 */
private class CommunityAddonItemContent(
    private val items: List<CommunityAddon>,
    private val installedIds: Set<String>,
    private val busyUrls: Set<String>,
    private val rowRequesters: MutableMap<String, FocusRequester>,
    private val lastFocusedUrl: MutableState<String>,
    private val selectedUrl: MutableState<String>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Reads the list directly by index, so i must be within items or this throws.
        val addon = items[i]
        // Remembered, so the row keeps the same requester across recompositions.
        val requester = remember { FocusRequester() }
        // Keyed on the URL: if this slot gets a different addon, the old entry is disposed and
        // removed before the new URL is registered.
        DisposableEffect(addon.transportUrl) {
            rowRequesters[addon.transportUrl] = requester
            onDispose { rowRequesters.remove(addon.transportUrl) }
        }
        CommunityAddonRow(
            addon = addon,
            installed = addon.manifestId in installedIds,
            busy = addon.transportUrl in busyUrls,
            focusRequester = requester,
            onFocused = { lastFocusedUrl.value = addon.transportUrl },
            onSelected = { selectedUrl.value = addon.transportUrl }
        )
    }
}
