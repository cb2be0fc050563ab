/*
 * Waits until focus rests on one home item, then reports that focus to the view model and preloads
 * logos for nearby rows. Each change of row index, item index or navigation time restarts the
 * collector, which cancels any wait still pending.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun rowPreloadEffect(
    allowHomeBackgroundWork: Boolean,
    focusState: HomeFocusState,
    viewModel: HomeViewModel,
    latestDisplayCategories: State<List<Category>>
) {
        if (!allowHomeBackgroundWork) return
        val rowPreloadIdleMs = 320L
        snapshotFlow {
            Triple(
                focusState.currentRowIndex,
                focusState.currentItemIndex,
                focusState.lastNavEventTime
            )
        }.distinctUntilChanged().collectLatest { position ->
            val (rowIndex, itemIndex, navEventTime) = position
            // Wait until focus has rested on this item for rowPreloadIdleMs.
            val dwellMs = if (navEventTime > 0L) {
                SystemClock.elapsedRealtime() - navEventTime
            } else {
                rowPreloadIdleMs
            }
            // For example, a navigation 100 ms ago gives a dwell of 100, so it delays 220 ms more;
            // with no navigation time recorded, it proceeds at once.
            if (dwellMs < rowPreloadIdleMs) {
                delay(rowPreloadIdleMs - dwellMs)
            }
            // Skips the work if focus left the captured row or item during the wait.
            if (focusState.currentRowIndex != rowIndex || focusState.currentItemIndex != itemIndex) {
                return@collectLatest
            }
            val categories = latestDisplayCategories.value
            viewModel.onFocusChanged(
                rowIndex,
                itemIndex,
                true,
                categories.getOrNull(rowIndex)
            )
            // Preload logos for the focused row and the next two rows.
            for (priorityRow in rowIndex..(rowIndex + 2)) {
                // Rows past the end of the list are skipped, and only the focused row is loaded
                // with logoHeavy set.
                val priorityCategory = categories.getOrNull(priorityRow) ?: continue
                viewModel.preloadLogosForCategory(
                    rowIndex = priorityRow,
                    logoHeavy = priorityRow == rowIndex,
                    category = priorityCategory
                )
            }
        }
    }
