package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Restore focus to source button - longer delay
 */
private suspend fun requestSourceButtonFocusLate(sourceButtonFocusRequester: FocusRequester) {
    // Waits 150 ms, which is 30 ms longer than requestSourceButtonFocus.
    delay(150)
    runCatching { sourceButtonFocusRequester.requestFocus() }
}
