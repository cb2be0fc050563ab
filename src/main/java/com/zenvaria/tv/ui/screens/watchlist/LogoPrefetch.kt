/*
 * Emits the grid's first visible index on scroll to a collector that prefetches logos for nearby
 * items.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow

import com.zenvaria.tv.data.model.MediaItem

/**
 * An empty layout reads as 0.
 */
private val LazyGridState.firstVisibleIndex: Int
    get() = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0

/** Prefetches logos for the visible slice of the grid. */
internal suspend fun prefetchLogosOnScroll(
    grid: LazyGridState,
    calendarMode: Boolean,
    poster: Boolean,
    collections: Boolean,
    viewModel: WatchlistViewModel,
    items: List<MediaItem>,
) {
    // Calendar, poster and collection views skip prefetching and return at once.
    if (calendarMode || poster || collections) return
    snapshotFlow { grid.firstVisibleIndex }
        .collect(LogoPrefetchCollector(grid, viewModel, items))
}
