/*
 * Requests focus for the player once the gate state allows it, rechecking the gate after each
 * frame wait and retrying a throwing request.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun requestPlaybackFocus(
    canFocusState: State<Boolean>,
    requester: FocusRequester
) {
    if (!canFocusState.value) return
    var attempts = 0
    while (attempts < 3) {
        // Waits one frame before each request so the target can attach.
        withFrameNanos { }
        if (!canFocusState.value) return
        try {
            requester.requestFocus()
            return
        } catch (e: Throwable) {
            // Try again on the next frame, up to three attempts.
        }
        attempts++
    }
}
