package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem

/** Asks [viewModel] for the logo of [item] when [poster] is false. */
fun ensureLogoIfNotPoster(poster: Boolean, viewModel: WatchlistViewModel, item: MediaItem) {
    // Logos are requested only for non-poster cards. Poster cards make no call.
    if (!poster) viewModel.ensureLogo(item)
}
