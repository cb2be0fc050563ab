/*
 * Runs when a grid item gains focus. On non-mobile layouts, when the focused row changes, it
 * records the new row and cancels any running reveal job. It then starts a coroutine that scrolls
 * that row into view. Every call records the item's key, reports the focus, and may signal that
 * the end is near.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.grid.LazyGridState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ItemFocusHandler(
    private val index: Int,
    private val gridColumns: Int,
    private val isMobile: Boolean,
    private val scrollScope: CoroutineScope,
    private val itemKeys: List<Any>,
    private val onItemFocused: (Int, MediaItem) -> Unit,
    private val item: MediaItem,
    private val items: List<MediaItem>,
    private val onNearEnd: () -> Unit,
    private val focusedRow: MutableState<Int>,
    private val revealJob: MutableState<Job?>,
    private val gridState: LazyGridState,
    private val focusBleedPx: Float,
    private val headerItems: Int,
    private val focusedKey: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        // The row comes from the data index: index 7 with 3 columns gives row 2.
        val newRow = index / gridColumns
        if (!isMobile && focusedRow.value != newRow) {
            focusedRow.value = newRow
            // Cancelling the previous job leaves only the latest row's scroll running when focus
            // crosses rows quickly.
            revealJob.value?.cancel()
            revealJob.value = scrollScope.launch {
                RevealFocusedRow(
                    gridState = gridState,
                    focusBleedPx = focusBleedPx,
                    row = newRow,
                    gridColumns = gridColumns,
                    headerItems = headerItems,
                    index = index,
                ).reveal()
            }
        }
        focusedKey.value = itemKeys[index]
        onItemFocused(index, item)
        // This fires only for lists of more than ten items. With 20 items, indices 18 and 19 call
        // onNearEnd.
        if (items.size > 10 && index >= items.size - 2) {
            onNearEnd()
        }
    }
}
