/*
 * Saves the text on any tap inside the pointer input area by handing the current string to onSave.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Saves the current value on any tap.
private suspend fun PointerInputScope.detectTapSave(onSave: (String) -> Unit, value: MutableState<String>) {
    detectTapGestures(
        onTap = TapSaveListener(onSave, value)
    )
}

private class TapSaveListener(
    private val onSave: (String) -> Unit,
    private val value: MutableState<String>
) : (Offset) -> Unit {
    /**
     * The state is read at tap time, so the latest text is saved rather than the text from when
     * detection began.
     */
    override fun invoke(offset: Offset) { onSave(value.value) }
}
