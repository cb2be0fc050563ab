/*
 * Adapts selectSource to a one-argument callback by binding the view model and the sourcesOpen
 * state.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

/** Forwards a chosen source to [selectSource]; see [SourceSelectHandler]. */
internal class PanelSourceSelectHandler(
    private val viewModel: WatchlistViewModel,
    private val sourcesOpen: MutableState<Boolean>,
) : (WatchlistSourceItem) -> Unit {
    /**
     * Same body as SourceSelectHandler; both delegate to the shared selectSource function.
     */
    override operator fun invoke(item: WatchlistSourceItem) =
        selectSource(viewModel, sourcesOpen, item)
}
