package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus on the subtitle button after a short delay.
 */
suspend fun requestSubtitleFocusFirst(subtitleButtonFocusRequester: FocusRequester,) {
    delay(150)
    // requestFocus throws when the requester is not yet attached to a node.
    try {
        subtitleButtonFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Focus request failures are ignored
    }
}
