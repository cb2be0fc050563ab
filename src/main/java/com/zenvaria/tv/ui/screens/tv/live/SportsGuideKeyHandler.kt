package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private fun sportsGuideKeyHandler(
    rows: List<SportsGuideRow>,
    keysByRow: Map<String, List<String>>,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    scope: CoroutineScope,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<Pair<String, String>?>,
    listState: LazyListState,
    rowStates: Map<String, LazyListState>
): (KeyEvent) -> Boolean {
    // Only KeyDown is consumed. Down always calls moveTo with 0, 0 and returns true. Every other
    // key, and key-up, returns false so default focus handling still runs.
    fun KeyEvent.handleSnapshotVertical(): Boolean {
        if (type != KeyEventType.KeyDown) return false
        when (key) {
            Key.DirectionDown -> moveTo(rows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates, 0, 0)
            else -> return false
        }
        return true
    }
    return { it.handleSnapshotVertical() }
}
