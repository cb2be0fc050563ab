/*
 * Watches the grid layout and passes each changed snapshot to VisiblePositionCollector until the
 * coroutine is cancelled: the raw first visible index, the total item count and the
 * header-adjusted visible indices.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.distinctUntilChanged

private suspend fun collectVisiblePositions(
    gridState: LazyGridState,
    headerItems: Int,
    latestOnVisiblePositionChanged: State<(Int, Int) -> Unit>,
    latestGridColumns: State<Int>,
    latestOnNearEnd: State<() -> Unit>,
    latestItems: State<List<MediaItem>>,
    latestOnVisibleItemsChanged: State<(List<MediaItem>) -> Unit>,
) {
    snapshotFlow {
        val info = gridState.layoutInfo
        // With two header items and visible cells 1 to 5, the list becomes 0 to 3 because -1 is
        // filtered out; an empty layout gives a first index of 0.
        Triple(
            info.visibleItemsInfo.firstOrNull()?.index ?: 0,
            info.totalItemsCount,
            info.visibleItemsInfo.asSequence()
                .map { it.index - headerItems }
                .filter { it >= 0 }
                .toList()
        )
    }.distinctUntilChanged().collect(
        VisiblePositionCollector(
            headerItems,
            latestOnVisiblePositionChanged,
            latestGridColumns,
            latestOnNearEnd,
            latestItems,
            latestOnVisibleItemsChanged
        )
    )
}
