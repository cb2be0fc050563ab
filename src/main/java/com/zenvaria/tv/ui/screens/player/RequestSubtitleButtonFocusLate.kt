/*
 * After a 150 ms delay, requests subtitle-button focus and silently ignores any Exception it
 * throws.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSubtitleButtonFocusLate(subtitleButtonFocusRequester: FocusRequester) {
    delay(150)
    try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) { }
}
