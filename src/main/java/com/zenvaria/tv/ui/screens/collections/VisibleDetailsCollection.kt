/*
 * Streams the media items in the grid's visible cells to the latest callback, skipping repeats of
 * the previous list, and sends an empty list when collection ends or is cancelled.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.lazy.grid.LazyGridState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.distinctUntilChanged

private suspend fun collectVisibleDetails(
    gridState: LazyGridState,
    headerItems: Int,
    latestItems: State<List<MediaItem>>,
    latestOnVisibleDetailsChanged: State<(List<MediaItem>) -> Unit>,
) {
    try {
        snapshotFlow {
            // Grid indices are shifted past the header cells: with one header item, cell 0 maps to
            // -1 and getOrNull drops it, as it drops indices past the list end.
            gridState.layoutInfo.visibleItemsInfo
                .mapNotNull { item -> latestItems.value.getOrNull(item.index - headerItems) }
        }.distinctUntilChanged().collect(VisibleDetailsCollector(latestOnVisibleDetailsChanged))
    } finally {
        // Clear the visible details once collection stops.
        latestOnVisibleDetailsChanged.value(emptyList())
    }
}
