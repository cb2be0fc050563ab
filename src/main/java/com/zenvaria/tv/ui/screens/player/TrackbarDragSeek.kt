/*
 * Turns horizontal drags on the trackbar into seek targets in milliseconds. A drag start focuses
 * the trackbar and reports the touched fraction of its width times the duration. Each later move
 * adds a pixel-scaled time delta to the current target held in seekInteraction. Ending calls the
 * finish callback with true and cancelling calls it with false. Callbacks are read through State
 * so the newest lambdas run.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction

private suspend fun PointerInputScope.trackbarDragSeek(
    trackbarFocusRequester: FocusRequester,
    duration: MutableLongState,
    trackbarWidthPx: MutableIntState,
    latestDragSeek: State<(Long) -> Unit>,
    latestFinishSeek: State<(Boolean) -> Unit>,
    seekInteraction: MutableState<SeekInteraction>
) {
    detectHorizontalDragGestures(
        onDragStart = { offset: Offset ->
            if (duration.longValue > 0 &&
                trackbarWidthPx.intValue > 0
            ) {
                trackbarFocusRequester.requestFocus()
                // Example: x of 300 px on a 1200 px bar with a 60000 ms duration gives 0.25 ×
                // 60000 = 15000 ms; an x outside the bar is clamped to 0..1 first.
                latestDragSeek.value.invoke(
                    ((offset.x / trackbarWidthPx.intValue).coerceIn(0f, 1f) *
                        duration.longValue
                    ).toLong()
                )
            }
        },
        onDragEnd = {
            latestFinishSeek.value.invoke(true)
        },
        onDragCancel = {
            latestFinishSeek.value.invoke(false)
        },
        onHorizontalDrag = { change: PointerInputChange, dragAmount: Float ->
            if (duration.longValue > 0 &&
                trackbarWidthPx.intValue > 0
            ) {
                change.consume()
                val deltaMs = (dragAmount / trackbarWidthPx.intValue * duration.longValue).toLong()
                latestDragSeek.value.invoke(
                    seekInteraction.value.targetMs + deltaMs
                )
            }
        }
    )
}
