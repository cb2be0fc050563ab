/*
 * Prefetches logos for a clamped slice of items at each emitted index.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState

import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.flow.FlowCollector

internal class LogoPrefetchCollector(
    private val grid: LazyGridState,
    private val viewModel: WatchlistViewModel,
    private val items: List<MediaItem>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val first = grid.firstVisibleItemIndex.coerceAtMost(items.size)
        // Window ends 17 past the emitted index, capped at the list size: with 100 items and both
        // indexes at 90, the slice is 90 until 100.
        val last = (value + 17).coerceAtMost(items.size)
        viewModel.prefetchLogos(items.subList(first, last))
    }
}
