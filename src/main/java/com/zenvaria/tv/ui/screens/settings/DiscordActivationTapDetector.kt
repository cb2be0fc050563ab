/*
 * Waits for tap gestures in a pointer input scope and passes each tap to an empty callback.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectDiscordActivationTaps() = detectTapGestures { _ -> }
