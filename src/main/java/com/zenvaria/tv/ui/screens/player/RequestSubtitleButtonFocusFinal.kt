/*
 * Delays 150 ms, then requests subtitle-button focus; any Exception from requestFocus is caught
 * and discarded.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSubtitleButtonFocusFinal(subtitleButtonFocusRequester: FocusRequester) {
    delay(150)
    try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) { }
}
