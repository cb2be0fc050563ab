package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.KidsContentFilter

// Picks the billboard item for the Netflix-style home from the displayed rows
// and remembers it together with its row item key.
suspend fun billboardSelectionEffect(
    netflixHome: Boolean,
    displayCategories: List<Category>,
    viewModel: HomeViewModel,
    mediaItemDelegate: MutableState<MediaItem?>,
    currentFilter: State<KidsContentFilter.State>,
    itemKeyDelegate: MutableState<String?>
) {
        // Everything is skipped outside the Netflix-style home, including the kids-filter check
        // below.
        if (!netflixHome) return
        // IPTV, collection and sports-home items are flagged by the view model.
        val candidates = netflixBillboardCandidates(
            categories = displayCategories,
            isSpecialItem = { item ->
                viewModel.isIptvItem(item) ||
                viewModel.isCollectionItem(item) ||
                viewModel.isSportsHomeItem(item)
            }
        )
        // Drop the held billboard as soon as the kids filter no longer allows it.
        val current = mediaItemDelegate.value
        if (current != null && !currentFilter.value.allows(current)) {
            mediaItemDelegate.value = null
            itemKeyDelegate.value = null
        }
        // The filter check runs before this return, so a disallowed billboard is cleared even when
        // no row offers a replacement.
        if (candidates.isEmpty()) return
        // Keep the held billboard, or restore it from the last remembered key.
        val currentSelection = mediaItemDelegate.value ?: run {
            val lastKey = itemKeyDelegate.value
            if (lastKey != null) {
                // A remembered key with no matching candidate yields null, leaving the pick to
                // stableNetflixBillboard.
                candidates.firstOrNull { homeRowItemKey(it) == lastKey }
            } else {
                null
            }
        }
        val newSelection = stableNetflixBillboard(
            previous = currentSelection,
            candidates = candidates,
            pick = { it.random() }
        )
        mediaItemDelegate.value = newSelection
        // The key is rewritten with the item, so a null selection also forgets the key.
        itemKeyDelegate.value = newSelection?.let(::homeRowItemKey)
    }
