/*
 * Detects taps on this pointer input and hands onSave the state's text as it is at tap time, so
 * edits made after detection started are included.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitSaveTap(
    onSave: (String) -> Unit,
    value: MutableState<String>,
) {
    detectTapGestures(onTap = { onSave(value.value) })
}
