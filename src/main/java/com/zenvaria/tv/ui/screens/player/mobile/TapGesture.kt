/*
 * Turns a burst of taps on the mobile player into one action after a 300 ms wait. A double tap
 * seeks back, seeks forward or toggles playback depending on where it landed across the width. A
 * single tap shows the lock hint, hands the panel flags to closeAllPanels, or flips the controls.
 * The caller owns tapCount and lastOffset, and this function reads both after the wait and then
 * resets the count.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import kotlin.jvm.internal.Ref

/**
 * Waits for further taps, then handles a single tap (lock hint, closing panels or
 * toggling controls) or a double tap (seek back, seek forward or play/pause by position).
 */
suspend fun handleTapGesture(
    tapCount: Ref.IntRef,
    lastOffset: Ref.ObjectRef<Offset>,
    anyPanelOpen: Boolean,
    uiState: PlayerUiState,
    pointerScope: AwaitPointerEventScope,
    isLocked: MutableState<Boolean>,
    showLockAffordance: MutableState<Boolean>,
    lockAffordanceTrigger: androidx.compose.runtime.MutableIntState,
    showEpisodesDrawer: MutableState<Boolean>,
    showSourcesDrawer: MutableState<Boolean>,
    showAudioSheet: MutableState<Boolean>,
    showSubtitlesSheet: MutableState<Boolean>,
    showSpeedSheet: MutableState<Boolean>,
    showMoreSettingsSheet: MutableState<Boolean>,
    isRepositioningSubtitles: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    latestRewind10: State<() -> Unit>,
    doubleTapSeekLeftTrigger: androidx.compose.runtime.MutableIntState,
    latestForward10: State<() -> Unit>,
    doubleTapSeekRightTrigger: androidx.compose.runtime.MutableIntState,
    latestTogglePlayPause: State<() -> Unit>
) {
    // The pause lets further taps raise tapCount before it is read, so they join this burst; the
    // offset is whichever tap was stored last.
    kotlinx.coroutines.delay(300)
    val count = tapCount.element
    val tapOffset = lastOffset.element
    // The count is reset before any branch, so the next burst starts at zero even when a branch
    // returns early; counts other than 1 or 2 do nothing else.
    tapCount.element = 0
    when {
        count == 2 -> {
            // A double tap does nothing while locked, on an error or with a panel open.
            if (isLocked.value || uiState.error != null || anyPanelOpen) return
            val width = pointerScope.size.width
            // The outer 42% on each side seeks: with width 1000, x 300 rewinds, x 700 forwards and
            // x 500 toggles play/pause.
            if (tapOffset.x < width * 0.42f) {
                latestRewind10.value()
                // The counter works as an event signal, changing on every seek even when seeks
                // repeat.
                doubleTapSeekLeftTrigger.intValue++
            } else if (tapOffset.x > width * 0.58f) {
                latestForward10.value()
                doubleTapSeekRightTrigger.intValue++
            } else {
                latestTogglePlayPause.value()
            }
        }
        count == 1 -> {
            // Lock is checked first, so while locked a single tap never closes panels or toggles
            // controls.
            if (isLocked.value) {
                showLockAffordance.value = true
                lockAffordanceTrigger.intValue++
                return
            }

            // With a panel open the tap only closes panels and leaves controls as they are.
            if (anyPanelOpen) {
                closeAllPanels(
                    showEpisodesDrawer,
                    showSourcesDrawer,
                    showAudioSheet,
                    showSubtitlesSheet,
                    showSpeedSheet,
                    showMoreSettingsSheet,
                    isRepositioningSubtitles
                )
                return
            }

            if (uiState.error != null) return
            showControls.value = !showControls.value
        }
    }
}
