package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// Wait two frames, then request focus without throwing if the target
// is not attached yet.
internal suspend fun requestInitialFocus(requester: FocusRequester) {
    // Each call suspends until the next frame, so focus is requested only after two frames.
    withFrameNanos { }
    withFrameNanos { }
    try {
        requester.requestFocus()
    } catch (e: Throwable) {
        // Focus target is optional; any failure is ignored.
    }
}
