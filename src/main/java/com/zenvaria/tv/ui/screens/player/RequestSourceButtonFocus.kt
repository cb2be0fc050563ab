package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Restore focus to source button after a short delay
 */
private suspend fun requestSourceButtonFocus(sourceButtonFocusRequester: FocusRequester) {
    delay(120)
    // requestFocus throws if the requester is unattached; runCatching silently drops that failure.
    runCatching { sourceButtonFocusRequester.requestFocus() }
}
