/*
 * Returns a focus listener for one guide row. It mirrors focus into focused. When the row gains
 * focus, it marks the current signal as handled, calls onContentFocused and records the row's
 * event id order in slot 0.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal fun rowFocusChanged(
    focusSignal: Int,
    onContentFocused: () -> Unit,
    focusedOrder: Array<Pair<String, List<String>>?>,
    row: SportsGuideRow,
    focused: MutableState<Boolean>,
    handledFocusSignal: MutableIntState
): (FocusState) -> Unit = { state ->
    focused.value = state.isFocused
    if (state.isFocused) {
        handledFocusSignal.intValue = focusSignal
        onContentFocused()
        // Slot 0 is rewritten only when a different row gains focus, so the stored order is kept
        // while focus stays in this row.
        if (focusedOrder[0]?.first != row.id) {
            focusedOrder[0] = row.id to row.events.map { it.id }
        }
    }
}
