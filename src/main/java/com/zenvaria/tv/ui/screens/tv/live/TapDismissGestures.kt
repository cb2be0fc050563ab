/*
 * Pointer-input handler that calls the dismiss callback on each tap detected within the scope.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapDismissGestures(
    private val onDismiss: () -> Unit,
) {
    suspend operator fun invoke(scope: PointerInputScope): Unit = scope.detectTapGestures { onDismiss() }
}
