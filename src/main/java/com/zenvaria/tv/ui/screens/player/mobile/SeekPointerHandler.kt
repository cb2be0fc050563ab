package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Runs one seek-track gesture from the first down until release. The first down is accepted even
 * if it is already consumed. Seeking only happens when the track has a non-zero width and the
 * duration is known. If the tracked pointer disappears, is consumed elsewhere, or the gesture
 * fails, an active seek is cancelled; releasing the pointer ends it.
 */
internal suspend fun AwaitPointerEventScope.seekOnPointerGesture(
    durationMs: Long,
    trackWidthPx: MutableIntState,
    latestSeekStart: State<(Float) -> Unit>,
    latestSeekEnd: State<() -> Unit>,
    latestSeekMove: State<(Float) -> Unit>,
    latestSeekCancel: State<() -> Unit>,
) {
    var seeking = false
    try {
        val down = awaitFirstDown(requireUnconsumed = false)
        // This is decided once at the first down. A gesture that starts without seeking never
        // starts one later.
        seeking = trackWidthPx.intValue > 0 && durationMs > 0
        if (seeking) {
            // A down at x=150 on a 600px track gives 0.25. Positions left of the track clamp to 0.
            val fraction = (down.position.x / trackWidthPx.intValue).coerceIn(0f, 1f)
            latestSeekStart.value(fraction)
            down.consume()
        }
        val pointerId = down.id
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == pointerId }
            if (change == null || change.isConsumed) {
                if (seeking) latestSeekCancel.value()
                return
            }
            if (!change.pressed) {
                // The release is consumed even when no seek was started.
                change.consume()
                if (seeking) latestSeekEnd.value()
                return
            }
            if (seeking) {
                val fraction = (change.position.x / trackWidthPx.intValue).coerceIn(0f, 1f)
                latestSeekMove.value(fraction)
                change.consume()
            }
        }
    } catch (cause: Throwable) {
        // Cancellation and other failures also land here, so an active seek is cancelled before
        // the exception is rethrown.
        if (seeking) latestSeekCancel.value()
        throw cause
    }
}
