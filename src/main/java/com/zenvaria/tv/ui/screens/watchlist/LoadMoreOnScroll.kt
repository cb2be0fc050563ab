package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow

import com.zenvaria.tv.data.model.MediaItem

/** Watches the first visible item and appends the next page near the end of the current data. */
internal suspend fun loadMoreOnScroll(
    grid: LazyGridState,
    calendarMode: Boolean,
    collections: Boolean,
    error: String?,
    loading: Boolean,
    loadingMore: Boolean,
    hasMore: Boolean,
    items: List<MediaItem>,
    serverMode: Boolean,
    viewModel: WatchlistViewModel,
) {
    // -1 while no item is laid out
    snapshotFlow { grid.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1 }
        .collect(
            LoadMoreOnScrollCollector(
                calendarMode = calendarMode,
                collections = collections,
                error = error,
                loading = loading,
                loadingMore = loadingMore,
                hasMore = hasMore,
                items = items,
                serverMode = serverMode,
                viewModel = viewModel
            )
        )
}
