/*
 * Turns D-pad presses on the focused trackbar into seek actions passed to the caller's callbacks.
 * Left and right queue a step sized by acceleratedSeekPreviewStepMs from the key's repeat count,
 * so holding a key changes the step. Enter or center commits at once. Up calls finishSeek(false)
 * and then moves focus to the play button.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.screens.player.preview.acceleratedSeekPreviewStepMs

/**
 * Key handler for the focused trackbar: left/right queue accelerated seek steps,
 * enter/center commits the seek, up finishes seeking and moves focus to the play button.
 */
class ControlsSeekKeyHandler(
    private val queueControlsSeek: (Long) -> Unit,
    private val commitControlsSeekNow: () -> Unit,
    private val finishSeek: (Boolean) -> Unit,
    private val playButtonFocusRequester: FocusRequester,
    private val trackbarFocused: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events count, and only while trackbarFocused is true; other events return
        // false so other handlers still receive them.
        if (event.type != KeyEventType.KeyDown || !trackbarFocused.value) return false
        return when (event.key) {
            Key.DirectionLeft -> {
                // Scrubber preview: never seek here — queue only.
                val stepMs = acceleratedSeekPreviewStepMs(event.nativeKeyEvent.repeatCount)
                queueControlsSeek(-stepMs)
                true
            }
            Key.DirectionRight -> {
                val stepMs = acceleratedSeekPreviewStepMs(event.nativeKeyEvent.repeatCount)
                queueControlsSeek(stepMs)
                true
            }
            Key.Enter, Key.DirectionCenter -> {
                commitControlsSeekNow()
                true
            }
            Key.DirectionUp -> {
                finishSeek(false)
                playButtonFocusRequester.requestFocus()
                true
            }
            // Down is consumed with no action, so it does not reach other key handlers.
            Key.DirectionDown -> true
            else -> false
        }
    }
}
