/*
 * Runs tap detection on this pointer input and calls onDismiss for every tap until cancelled.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitDismissTap(onDismiss: () -> Unit) {
    detectTapGestures(onTap = { onDismiss() })
}
