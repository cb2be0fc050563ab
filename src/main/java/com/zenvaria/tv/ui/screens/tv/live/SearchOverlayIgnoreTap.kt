package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** Consume taps without acting on them. */
internal suspend fun PointerInputScope.ignoreTapGestures() {
    // The empty handler still consumes each tap's pointer events.
    detectTapGestures(onTap = { })
}
