package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableState

/** Marks [source] as the opened list and selects it in the view model. */
internal class OpenSourceAction(
    private val source: WatchlistSourceItem,
    private val viewModel: WatchlistViewModel,
    private val openedList: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        // The local opened-list state and the view model both receive the same source id.
        openedList.value = source.id
        viewModel.selectSource(source.id)
    }
}
