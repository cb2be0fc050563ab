package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// Waits briefly, then moves focus to the input field.
private suspend fun requestInputFocusAfterDelay(inputFocusRequester: FocusRequester) {
    // If the coroutine is cancelled during the 150 ms pause, focus is never requested.
    delay(150)
    inputFocusRequester.requestFocus()
}
