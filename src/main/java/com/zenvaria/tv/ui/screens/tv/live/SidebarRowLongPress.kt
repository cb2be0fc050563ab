package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Fires onLongClick if select is still held 480 ms later. Both flags are set before the call, so
 * it fires at most once per press.
 */
internal suspend fun sidebarRowLongPress(
    onLongClick: () -> Unit,
    selectPressed: MutableState<Boolean>,
    longPressTriggered: MutableState<Boolean>
) {
    delay(480L)
    // Select still held after the delay counts as a long press, fired once.
    if (selectPressed.value && !longPressTriggered.value) {
        selectPressed.value = false
        longPressTriggered.value = true
        onLongClick()
    }
}
