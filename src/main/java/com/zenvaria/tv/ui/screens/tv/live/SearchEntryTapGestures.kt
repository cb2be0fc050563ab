/*
 * Wraps detectTapGestures so each tap detected on the search entry calls onClick.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.searchEntryTapGestures(onClick: () -> Unit) {
    detectTapGestures(onTap = { onClick() })
}
