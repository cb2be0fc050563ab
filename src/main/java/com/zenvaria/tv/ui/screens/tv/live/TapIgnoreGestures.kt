package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Uses the same detector as TapDismissGestures, but with an empty handler.
 */
internal class TapIgnoreGestures {
    // Consumes taps so they do not reach the layers underneath.
    suspend operator fun invoke(scope: PointerInputScope): Unit = scope.detectTapGestures { }
}
