/*
 * Packs everything a grid card needs into one no-argument callback. Invoking it first updates the
 * shared preview key state, then saves the card's index through the view model, and finally hands
 * grid scrolling to revealCard.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Records the focused card's preview key and focus position, then reveals
 * the card in the grid.
 */
internal class FocusAndRevealAction(
    private val item: MediaItem,
    private val viewModel: WatchlistViewModel,
    private val index: Int,
    private val columns: Int,
    private val focusedPreviewKey: MutableState<String?>,
    private val touch: Boolean,
    private val scrollScope: CoroutineScope,
    private val focusedGridRow: MutableState<Int>,
    private val revealJob: MutableState<Job?>,
    private val grid: LazyGridState,
) : () -> Unit {
    override operator fun invoke() {
        // Stores the key derived by libraryPreviewKey for this card, so readers of the shared
        // state see which card is focused.
        focusedPreviewKey.value = libraryPreviewKey(item)
        // The first argument is always 0 here; only the card index varies between cards.
        viewModel.saveFocusState(0, index)
        // Shares the focusedGridRow and revealJob states with revealCard; index and columns are
        // passed through unchanged.
        revealCard(
            touch = touch,
            scope = scrollScope,
            focusedGridRow = focusedGridRow,
            revealJob = revealJob,
            grid = grid,
            index = index,
            columns = columns,
        )
    }
}
