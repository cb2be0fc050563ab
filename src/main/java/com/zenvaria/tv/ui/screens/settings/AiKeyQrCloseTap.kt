/*
 * Runs tap detection on this pointer input, calling onClose on each tap until the coroutine is
 * cancelled.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitCloseTap(onClose: () -> Unit) {
    detectTapGestures(onTap = { onClose() })
}
