/*
 * Suspends 150 ms before requesting subtitle-button focus; an Exception from requestFocus is
 * caught, never rethrown to callers.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSubtitleButtonFocusRetry(subtitleButtonFocusRequester: FocusRequester) {
    delay(150)
    try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) { }
}
