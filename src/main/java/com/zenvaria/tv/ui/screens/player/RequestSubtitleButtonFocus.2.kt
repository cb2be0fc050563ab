/*
 * Suspends 150 ms, then requests focus on the subtitle button; any exception from the request is
 * ignored.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSubtitleButtonFocus(subtitleButtonFocusRequester: FocusRequester) {
    delay(150)
    try {
        subtitleButtonFocusRequester.requestFocus()
    } catch (_: Exception) {}
}
