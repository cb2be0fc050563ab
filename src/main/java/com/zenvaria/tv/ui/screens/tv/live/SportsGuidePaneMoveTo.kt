/*
 * Moves guide focus to one card. The outer list is scrolled to the card's row and that row is
 * scrolled to the card's column, each in its own launched coroutine. If the row was off-screen,
 * one frame is waited first. Focus is then either treated as done or requested for up to eight
 * frames. The navigation target is cleared on every exit path.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.moveTo(
    listState: LazyListState,
    rowStates: Map<String, LazyListState>,
    row: SportsGuideRow,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    rowIndex: Int,
    column: Int,
    eventKey: String,
    navigationTarget: MutableState<Pair<Int, Int>?>,
    focusedImmediately: Boolean,
) {
    // Visibility is read before the reveal below scrolls, because the scroll would change the
    // layout.
    val visibleRow = listState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index == rowIndex }
    launch {
        reveal(listState, rowIndex)
    }
    // An off-screen row needs a frame to be composed before it can be used.
    if (visibleRow == null) {
        withFrameNanos { }
    }
    // Rows with no registered list state skip the horizontal reveal.
    val rowState = rowStates[row.id]
    if (rowState != null) {
        launch {
            reveal(rowState, column)
        }
    }
    if (focusedImmediately) {
        navigationTarget.value = null
        return
    }
    // Retry focusing the card for a few frames while it gets composed.
    repeat(8) {
        withFrameNanos { }
        // The requester appears only once the card is composed, and requesting focus too early can
        // throw, so a failure just waits for the next frame.
        cardFocus[Pair(row.id, eventKey)]?.let { requester ->
            runCatching { requester.requestFocus() }
                .onSuccess {
                    navigationTarget.value = null
                    return
                }
        }
    }
    // The target is cleared even when no attempt succeeded, so a stale target cannot linger.
    navigationTarget.value = null
}

/**
 * An item that is not visible is jumped to without animation. A partly clipped item is nudged by
 * its overhang in 100 ms.
 */
internal suspend fun reveal(state: LazyListState, index: Int) = with(state) {
    val layout = layoutInfo
    val item = layout.visibleItemsInfo.firstOrNull { it.index == index }
    if (item == null) {
        scrollToItem(index)
        return@with
    }
    // For example, an item at offset 900 with size 200 in a viewport ending at 1000 gives a delta
    // of 100. An item at offset -30 with a start of 0 gives -30.
    val delta = when {
        item.offset < layout.viewportStartOffset -> item.offset - layout.viewportStartOffset
        item.offset + item.size > layout.viewportEndOffset -> {
            item.offset + item.size - layout.viewportEndOffset
        }
        else -> 0
    }
    if (delta != 0) animateScrollBy(delta.toFloat(), tween(100))
}
