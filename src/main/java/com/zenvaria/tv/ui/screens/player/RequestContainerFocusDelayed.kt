/*
 * Waits 50 ms, then asks the container's FocusRequester for focus, swallowing any exception the
 * request throws.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun requestContainerFocusDelayed(containerFocusRequester: FocusRequester) {
    delay(50)
    try {
        containerFocusRequester.requestFocus()
    } catch (e: Exception) {
        // Ignore
    }
}
