/*
 * Waits 100 ms, then copies the current focused key into the preview key.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun updatePreviewKeyAfterDelay(
    focusedKey: MutableState<String?>,
    previewKey: MutableState<String?>,
) {
    // Cancellation during this wait skips the copy, so only a key that stays focused for the full
    // pause reaches the preview.
    delay(100L)
    previewKey.value = focusedKey.value
}
