/*
 * Waits 40 ms, then requests skip-intro focus; runCatching discards any failure thrown by
 * requestFocus.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestSkipIntroFocus(skipIntroFocusRequester: FocusRequester) {
    delay(40)
    runCatching { skipIntroFocusRequester.requestFocus() }
}
