/*
 * Binds one media item to the view model's removal call as a no-argument callback.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

internal class RemoveFromWatchlistAction(
    private val viewModel: WatchlistViewModel,
    private val item: MediaItem,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.removeFromWatchlist(item)
    }
}
