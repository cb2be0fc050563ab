/*
 * Moves focus to the given requester when the screen is visible on a non-touch device and its
 * target is placed, after waiting one frame.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class FirstFocusRequest(
    private val visible: Boolean,
    private val touchDevice: Boolean,
    private val targetPlaced: MutableState<Boolean>,
    private val firstFocus: FocusRequester,
) {
    /**
     * All three conditions are checked once, at call time; if any is false, the call does nothing,
     * and any error from requestFocus is ignored.
     */
    suspend operator fun invoke(scope: CoroutineScope) { if (visible && !touchDevice && targetPlaced.value) {
        // Wait one frame so the focus target is laid out before requesting focus.
        withFrameNanos { }
        try {
            firstFocus.requestFocus()
        } catch (_: Throwable) {
        }
    } }
}
