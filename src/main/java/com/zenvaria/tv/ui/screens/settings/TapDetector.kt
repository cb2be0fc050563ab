/*
 * Supplies a pointer-input extension with an empty tap handler, for an element that should take
 * taps without reacting.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class TapDetector {
    companion object {
        // Consumes taps without doing anything.
        suspend fun PointerInputScope.detectTaps() {
            detectTapGestures(onTap = {})
        }
    }
}
