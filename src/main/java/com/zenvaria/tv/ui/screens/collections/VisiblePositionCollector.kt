/*
 * Turns each layout snapshot into callbacks: the header-adjusted first position with the column
 * count, a near-end request on grids over 12 cells, and items from the first visible one through
 * one extra row, all read from State per emission.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class VisiblePositionCollector(
    private val headerItems: Int,
    private val latestOnVisiblePositionChanged: State<(Int, Int) -> Unit>,
    private val latestGridColumns: State<Int>,
    private val latestOnNearEnd: State<() -> Unit>,
    private val latestItems: State<List<MediaItem>>,
    private val latestOnVisibleItemsChanged: State<(List<MediaItem>) -> Unit>,
) : FlowCollector<Triple<Int, Int, List<Int>>> {
    override suspend fun emit(value: Triple<Int, Int, List<Int>>) {
        val first = value.first
        val total = value.second
        val visible = value.third
        latestOnVisiblePositionChanged.value(
            first - headerItems,
            latestGridColumns.value,
        )
        // Request more items when the last visible index is close to the end of a long grid.
        if (total > 12 && (visible.lastOrNull()?.plus(headerItems) ?: first) >= total - 3) latestOnNearEnd.value()
        if (visible.isNotEmpty()) {
            val start = visible.firstOrNull()?.coerceAtLeast(0) ?: 0
            // With visible 4 to 9, 3 columns and 20 items, end is 12, so items 4 to 12 are sent;
            // the end is capped at the last index.
            val end = (visible.lastOrNull() ?: start)
                .plus(latestGridColumns.value)
                .coerceAtMost(latestItems.value.lastIndex)
            // An empty item list gives lastIndex -1, so end falls below start and nothing is sent.
            if (start <= end) latestOnVisibleItemsChanged.value(
                latestItems.value.subList(start, end + 1)
            )
        }
    }

}
