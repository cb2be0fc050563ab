/*
 * Moves focus to this item only if it is the one awaiting focus. It waits 50 ms, requests focus,
 * ignores any thrown error, and then clears the pending request.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PendingFocusRequest(
    private val pendingFocusIndex: Int,
    private val index: Int,
    private val onClearPendingFocus: () -> Unit,
    private val itemFocusRequester: FocusRequester,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (pendingFocusIndex == index) {
            delay(50)
            try {
                itemFocusRequester.requestFocus()
            } catch (e: Throwable) {
            }
            onClearPendingFocus()
        }
    }
}
