package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

/** Loads the collection cover for [item] into [cover]. */
suspend fun loadCover(
    viewModel: WatchlistViewModel,
    item: WatchlistSourceItem,
    cover: MutableState<String?>,
) {
    // The state is written only after the suspend call returns. A null result sets the cover to
    // null.
    cover.value = viewModel.collectionCoverUrl(item)
}
