package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus on the source button after a short delay.
 */
suspend fun requestSourceFocusAgain(sourceButtonFocusRequester: FocusRequester,) {
    delay(150)
    // Any throwable from requestFocus, such as an unattached requester, is swallowed here.
    try {
        sourceButtonFocusRequester.requestFocus()
    } catch (e: Throwable) {
        // Focus request failures are ignored
    }
}
