package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

// Row content: one card per item, followed by an optional "view all" card.
private fun LazyListScope.netflixContentRowItems(
    items: List<MediaItem>,
    showViewAll: Boolean,
    category: Category,
    itemKeys: List<Any>,
    isRowFocused: Boolean,
    focusedIndex: Int,
    isCompactRow: Boolean,
    expandedCardWidth: Dp,
    collapsedCardWidth: Dp,
    onViewAllClick: () -> Unit,
    itemContent: @Composable LazyItemScope.(index: Int, item: MediaItem) -> Unit
) {
    // Keys are looked up by position, so itemKeys must hold at least as many entries as items, and
    // each key must be unique in the list because Compose rejects duplicate keys.
    itemsIndexed(
        items = items,
        key = { index, _ -> itemKeys[index] }
    ) { index, item ->
        itemContent(index, item)
    }
    if (showViewAll) {
        // The suffixed key must not equal any item key in the same list.
        item(key = category.id + "_view_all", contentType = "view_all_card") {
            HomeViewAllCard(
                if (isRowFocused) expandedCardWidth else collapsedCardWidth,
                !isRowFocused && !isCompactRow,
                // The view-all card is focused when focus sits one past the last item
                isRowFocused && focusedIndex == items.size,
                false,
                onViewAllClick
            )
        }
    }
}

// Description shown below the row for the focused card.
@Composable
private fun AnimatedVisibilityScope.NetflixRowDescription(
    item: MediaItem?,
    selectedHero: MediaItem?,
    expandedItemId: String?,
    cardWidth: Dp,
    cardGap: Dp,
    edgePadding: Dp
) {
    // A null item renders nothing.
    if (item == null) return
    
    val isExpanded = isSameHomeHero(selectedHero, item)
    // The selected hero's data, and its expanded key below, are used only when it matches this
    // item; otherwise the plain card item is shown.
    val displayItem = selectedHero?.takeIf { isExpanded } ?: item
    val expandedItemKey = expandedItemId?.takeIf { isExpanded }
    
    val descriptionStart = edgePadding + 4.dp 
    // Caps text near one card plus a gap: a 200dp card with a 12dp gap allows 224dp.
    val maxWidth = cardWidth + cardGap + 12.dp
    
    NetflixCardDescription(
        displayItem,
        expandedItemKey,
        Modifier.padding(start = descriptionStart, end = edgePadding, top = 10.dp).widthIn(max = maxWidth).fillMaxWidth()
    )
}

// Saved index state for the row, starting at 0.
@Composable
private fun LazyRowSavedIndex(): MutableIntState = rememberSaveable { mutableIntStateOf(0) }
