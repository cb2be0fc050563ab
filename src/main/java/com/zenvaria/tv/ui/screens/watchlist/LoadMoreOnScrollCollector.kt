/*
 * Decides, for each first-visible grid index, whether to request the next page, using screen state
 * fixed when the collector is built.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreOnScrollCollector(
    private val calendarMode: Boolean,
    private val collections: Boolean,
    private val error: String?,
    private val loading: Boolean,
    private val loadingMore: Boolean,
    private val hasMore: Boolean,
    private val items: List<MediaItem>,
    private val serverMode: Boolean,
    private val viewModel: WatchlistViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Loads only outside calendar and collection views, with no error, no load running and
        // more pages, once items are empty or the index reaches size minus 16, e.g. 84 of 100.
        if (!calendarMode &&
            !collections &&
            error == null &&
            !loading &&
            !loadingMore &&
            hasMore &&
            (items.isEmpty() || value >= items.size - 16)
        ) {
            if (serverMode) {
                viewModel.loadMoreLibrary()
            } else {
                viewModel.loadMoreActiveSource()
            }
        }
    }
}
