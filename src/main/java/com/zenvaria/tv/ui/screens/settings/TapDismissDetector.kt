/*
 * Turns any tap inside the pointer input area into a dismissal, through a listener that ignores
 * where the tap fell.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Dismisses the dialog on any tap.
private suspend fun PointerInputScope.detectTapDismiss(onDismiss: () -> Unit) {
    detectTapGestures(onTap = TapDismissListener(onDismiss))
}

private class TapDismissListener(private val onDismiss: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) { onDismiss() }
}
