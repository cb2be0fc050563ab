package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Restore focus to the subtitles button after a short delay
 */
private suspend fun requestSubtitleButtonFocus(subtitleButtonFocusRequester: FocusRequester) {
    // Cancelling the calling coroutine during this wait skips the focus request entirely.
    delay(120)
    runCatching { subtitleButtonFocusRequester.requestFocus() }
}
