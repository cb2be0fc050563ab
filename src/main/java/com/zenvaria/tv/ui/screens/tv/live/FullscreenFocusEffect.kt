/*
 * Suspending helper for a coroutine effect. It checks the four overlay flags once, before waiting,
 * and checks the HUD flag only after the wait.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Moves focus to the fullscreen player shortly after entering fullscreen, unless an overlay is open. */
suspend fun fullscreenFocusEffect(
    isTouchDevice: Boolean,
    isFullScreen: MutableState<Boolean>,
    fullscreenGuideOpen: MutableState<Boolean>,
    quickZapOpen: MutableState<Boolean>,
    subtitlePickerOpen: MutableState<Boolean>,
    audioPickerOpen: MutableState<Boolean>,
    hudEngaged: MutableState<Boolean>,
    fsFocus: FocusRequester
) {
    if (!isFullScreen.value ||
        fullscreenGuideOpen.value ||
        quickZapOpen.value ||
        subtitlePickerOpen.value ||
        audioPickerOpen.value
    ) return
    delay(50)
    // Reading the HUD flag after the 50 ms delay means the HUD becoming engaged during the wait
    // still blocks the focus move, except on touch devices.
    val hudStillEngaged = hudEngaged.value
    if (!hudStillEngaged || isTouchDevice) {
        // Any exception thrown by requestFocus is swallowed, so the effect never fails here.
        runCatching { fsFocus.requestFocus() }
    }
}
