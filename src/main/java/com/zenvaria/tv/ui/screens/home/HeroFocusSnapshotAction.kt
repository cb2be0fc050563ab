/*
 * Pushes a focused row item into the view model as both focus and hero item once focus has
 * settled. Snapshots taken while the sidebar or hero is focused, or that name the current hero
 * item, are ignored.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.delay

internal suspend fun heroFocusSnapshotAction(
    snapshot: HomeFocusedHeroSnapshot,
    focusState: HomeFocusState,
    fastScrollThresholdMs: Long,
    viewModel: HomeViewModel,
    latestDisplayCategories: State<List<Category>>
) {
    val categories = latestDisplayCategories.value
    if (categories.isEmpty()) return
    if (focusState.isSidebarFocused || snapshot.heroFocused) return
    if (snapshot.focusedItemKey.isBlank() || snapshot.focusedItemKey == snapshot.heroItemKey) return

    val focusedCategory = categories.getOrNull(snapshot.rowIndex) ?: return
    val focusedItem = focusedCategory.items?.getOrNull(snapshot.itemIndex) ?: return

    val now = SystemClock.elapsedRealtime()
    // Example: with a 300 ms threshold and the last key press 120 ms ago, the user is probably
    // still scrolling. The code waits 360 ms and goes on only if focus stayed on this cell.
    val isLikelyFastScrollStop = (now - focusState.lastNavEventTime) < fastScrollThresholdMs
    if (isLikelyFastScrollStop) {
        delay(360L)
        if (focusState.currentRowIndex != snapshot.rowIndex ||
            focusState.currentItemIndex != snapshot.itemIndex ||
            focusState.isSidebarFocused ||
            focusState.isHeroFocused
        ) {
            return
        }
    }

    // The categories are read again after the wait because they may have changed, so the item at
    // the same indices must still carry the snapshot's key.
    val latestCategory = latestDisplayCategories.value.getOrNull(snapshot.rowIndex) ?: return
    val latestItem = latestCategory.items?.getOrNull(snapshot.itemIndex)
    if (latestItem == null || homeRowItemKey(latestItem) != snapshot.focusedItemKey) return

    viewModel.onFocusChanged(
        snapshot.rowIndex,
        snapshot.itemIndex,
        true,
        latestDisplayCategories.value.getOrNull(snapshot.rowIndex)
    )
    viewModel.updateHeroItem(latestItem)
}
