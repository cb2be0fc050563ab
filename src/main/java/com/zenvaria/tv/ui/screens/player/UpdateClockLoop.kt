/*
 * Once a second until cancelled, formats the wall-clock time and the time playback would end,
 * which is now plus the remaining duration.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun updateClockLoop(
    currentTime: MutableState<String>,
    clockFormat: String,
    endsAtTime: MutableState<String>,
    duration: MutableLongState,
    currentPosition: MutableLongState
) {
    while (true) {
        val now = System.currentTimeMillis()
        currentTime.value = formatPlayerClockTime(now, clockFormat)

        // An unknown duration or a negative position clears the end time. Remaining time is
        // floored at 0, so a position past the duration shows the current time.
        if (duration.longValue > 0 && currentPosition.longValue >= 0) {
            val remainingMs = (duration.longValue - currentPosition.longValue)
                .coerceAtLeast(0L)
            endsAtTime.value = formatPlayerClockTime(now + remainingMs, clockFormat)
        } else {
            endsAtTime.value = ""
        }

        delay(1000)
    }
}
