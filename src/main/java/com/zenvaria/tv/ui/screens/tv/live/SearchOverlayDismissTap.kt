/*
 * Pointer-input helper that calls onDismiss once for each tap the gesture detector recognises.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** Invoke [onDismiss] on every tap. */
internal suspend fun PointerInputScope.dismissOnTapGestures(onDismiss: () -> Unit) {
    detectTapGestures(onTap = { onDismiss() })
}
