package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Requests focus for the player controls container after a short delay. */
private suspend fun requestContainerFocusRetry(requester: FocusRequester) {
    delay(50)
    // Catches Throwable, so Errors are swallowed as well as exceptions.
    try { requester.requestFocus() } catch (_: Throwable) {}
}
