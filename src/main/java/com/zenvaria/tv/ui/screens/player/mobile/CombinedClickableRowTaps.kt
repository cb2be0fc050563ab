package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler for a row that reacts to both a tap and a long press:
 * each gesture runs its own callback.
 */
private suspend fun PointerInputScope.invokeOnTaps(
    onLongClick: Function0<Unit>,
    onClick: Function0<Unit>,
) {
    // A long press that fires is not also reported as a tap, so only one callback runs per
    // gesture.
    detectTapGestures(
        onLongPress = {
            onLongClick.invoke()
        },
        onTap = {
            onClick.invoke()
        },
    )
}
