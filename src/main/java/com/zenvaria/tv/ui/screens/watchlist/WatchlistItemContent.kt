/*
 * Renders one watchlist source cell of a lazy grid by looking up the item at the given index,
 * drawing it with OledCollection, and writing its id into openedList on click. The cover URL is
 * remembered per item, so it starts over when a different item lands at that index.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp

internal class WatchlistItemContent(
    private val items: List<WatchlistSourceItem>,
    private val viewModel: WatchlistViewModel,
    private val width: Dp,
    private val openedList: MutableState<String?>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Catalogs may carry a configured cover; other sources start without one.
        var coverImageUrl by remember(item) {
            mutableStateOf((item as? WatchlistSourceItem.Catalog)?.config?.collectionCoverImageUrl)
        }
        LaunchedEffect(item) {
            // The view model is asked only when no non-blank cover exists, and a null answer
            // leaves the current value as it is.
            if (coverImageUrl.isNullOrBlank()) {
                viewModel.collectionCoverUrl(item)?.let { coverImageUrl = it }
            }
        }
        OledCollection(item, coverImageUrl, width) {
            openedList.value = item.id
        }
    }
}
