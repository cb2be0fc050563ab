package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.CoroutineScope

/** Scroll the grid back to the first item. */
internal class ScrollGridToStart(
    private val gridState: LazyGridState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Jumps without animation, so index 0 is shown at once.
        gridState.scrollToItem(0)
    }
}
