/*
 * Seeks to the tapped point on the trackbar, taking the tap's clamped fraction of the bar width
 * times the duration. Taps are ignored until both duration and width are positive.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.cast.CastManager

private suspend fun PointerInputScope.trackbarTapSeek(
    isCasting: Boolean,
    castManager: CastManager,
    exoPlayer: ExoPlayer,
    duration: MutableLongState,
    trackbarWidthPx: MutableIntState,
    playerReleased: MutableState<Boolean>
) {
    detectTapGestures(
        onTap = { offset ->
            if (duration.longValue > 0 &&
                trackbarWidthPx.intValue > 0
            ) {
                val targetMs =
                    ((offset.x / trackbarWidthPx.intValue).coerceIn(0f, 1f) *
                        duration.longValue
                    ).toLong()

                // Casting wins: the cast session is seeked even if the local player is released.
                // Otherwise ExoPlayer is seeked only while not released.
                when {
                    isCasting -> castManager.seekTo(targetMs)

                    !playerReleased.value ->
                        exoPlayer.seekTo(targetMs)
                }
            }
        }
    )
}
