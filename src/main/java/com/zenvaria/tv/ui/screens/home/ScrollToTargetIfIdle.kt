/*
 * Jumps the list to the target row only once a target has been applied and no focus animation or
 * other scroll is running, and skips the jump when that row is already first.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private suspend fun scrollToTargetIfIdle(
    listState: LazyListState,
    targetIndex: Int,
    appliedTarget: MutableIntState,
    verticalAnimating: MutableState<Boolean>,
) {
    if (appliedTarget.value < 0 || verticalAnimating.value || listState.isScrollInProgress) {
        return
    }
    if (listState.firstVisibleItemIndex != targetIndex) {
        listState.scrollToItem(targetIndex)
    }
}
