/*
 * Renders one category row of the home rows list, picking from the shared HomeFocusState whether
 * this row has focus and which item index it shows as focused. The view-all slot index comes from
 * homeRowViewAllIndex and is remembered per item list and paging flag. Rows that
 * netflixRowIsSpecial matches go through ContentRow in a clipped box. All other rows go through
 * NetflixContentRow, which also gets the featured item and trailer settings.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode

// Per-category row content for the Netflix-home rows list. Special rows are
// clipped to a fixed height; regular rows use the Netflix-style content row.
@Composable
internal fun LazyItemScope.NetflixTvHomeRowsItemContent(
    items: List<Category>,
    index: Int,
    focusState: HomeFocusState,
    categoryHasMoreMap: Map<String, Boolean>,
    isSpecialItem: (MediaItem) -> Boolean,
    cardLogoUrls: Map<String, String>,
    bigCardHeight: Dp,
    contentStartPadding: Dp,
    netflix: NetflixHomeContent,
    onChannelCardPlaced: (LayoutCoordinates) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    onLoadMoreCategory: (Category) -> Unit,
    onViewAllCategory: (Category) -> Unit,
    smoothScrolling: Boolean
) {
    val category = items[index]
    // The row counts as focused only when neither the sidebar nor the hero holds focus and the
    // focused row index is this one.
    val isFocused = !focusState.isSidebarFocused && !focusState.isHeroFocused && index == focusState.currentRowIndex
    // A category id missing from the map is treated as having no more items.
    val hasMore = categoryHasMoreMap[category.id] == true
    // Recomputed only when the item list or hasMore changes; a negative result means the row shows
    // no view-all slot.
    val initialViewAllItemIndex = remember(category.items, hasMore) {
        homeRowViewAllIndex(category, hasMore)
    }
    // -1 means no item in this row is focused
    val rowItemIndex = if (isFocused) {
        // The view-all index is checked first so that it is passed on as is, while any other index
        // goes through clampHomeItemIndex against the row's items.
        if (initialViewAllItemIndex >= 0 && focusState.currentItemIndex == initialViewAllItemIndex) {
            initialViewAllItemIndex
        } else {
            clampHomeItemIndex(category.items, focusState.currentItemIndex)
        }
    } else {
        -1
    }
    // Keyed on category.id, so the same lambda instance is reused across recompositions of this
    // row.
    val onRowLoadMore: () -> Unit = remember(category.id) {
        { onLoadMoreCategory(category) }
    }
    val onRowViewAll: () -> Unit = remember(category.id) {
        { onViewAllCategory(category) }
    }
    // The layout mode is looked up under the key "home:" plus the category id, and only POSTER
    // mode counts as portrait.
    val portrait = rememberCatalogueRowLayoutMode("home:${category.id}") == CardLayoutMode.POSTER
    if (netflixRowIsSpecial(category, isSpecialItem)) {
        // The box is 245.dp tall when category.isPortrait(portrait) holds and 202.dp otherwise,
        // and clipToBounds cuts off anything the row draws beyond that height.
        Box(modifier = Modifier.fillMaxWidth().height(if (category.isPortrait(portrait)) 245.dp else 202.dp).clipToBounds()) {
            ContentRow(category = category, scrollResetVersion = focusState.scrollResetRequest, cardLogoUrls = cardLogoUrls, isRowFocused = isFocused, isPortrait = portrait, contentStartPadding = contentStartPadding, hasMore = hasMore, smoothScrolling = smoothScrolling, onLoadMore = onRowLoadMore, hasViewAll = initialViewAllItemIndex >= 0, onViewAll = onRowViewAll, focusedItemIndex = rowItemIndex, isHandoffPending = false, onItemClick = onItemClick, onItemFocused = remember { { _, _ -> } })
        }
    } else {
        // Only the focused row gets a trailer key, and the saved item index for this category
        // falls back to 0 when none is stored.
        NetflixContentRow(category = category, scrollResetVersion = focusState.scrollResetRequest, cardLogoUrls = cardLogoUrls, isRowFocused = isFocused, focusedItemIndex = rowItemIndex, rowItemIndex = focusState.rowItemIndicesByCategoryId[category.id] ?: 0, isPortrait = portrait, bigCardHeight = bigCardHeight, contentStartPadding = contentStartPadding, hasMore = hasMore, hasViewAll = initialViewAllItemIndex >= 0, featuredItem = netflix.featuredItem, featuredOverview = netflix.featuredOverview, onChannelCardPlaced = onChannelCardPlaced, trailerKey = if (isFocused) netflix.cardTrailerKey else null, trailerDelayMs = netflix.cardTrailerDelayMs, trailerVolume = netflix.trailerVolume, onLoadMore = onRowLoadMore, onViewAll = onRowViewAll, onItemClick = onItemClick)
    }
}
