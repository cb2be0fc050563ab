/*
 * Tears down playback when the player effect is disposed: it marks the player released, saves
 * progress unless a next-episode switch is under way, releases the ExoPlayer, then restores the
 * music stream volume if playback ended muted or at zero.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

import java.util.concurrent.atomic.AtomicBoolean

class PlaybackReleaseResult(
    private val playerReleasedAtomic: AtomicBoolean,
    private val scope: DisposableEffectScope,
    private val playerReleased: MutableState<Boolean>,
    private val nextEpisodeTransitionInProgress: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val viewModel: PlayerViewModel,
    private val isMuted: MutableState<Boolean>,
    private val currentVolume: MutableIntState,
    private val volumeBeforeMute: MutableIntState,
    private val audioManager: AudioManager
) : DisposableEffectResult {
    override fun dispose() {
        // Both release flags are set first, so code checking either one sees the release before
        // the player is touched.
        playerReleasedAtomic.set(true)
        playerReleased.value = true
        if (!nextEpisodeTransitionInProgress.value) {
            runCatching {
                if (exoPlayer.isCurrentMediaItemLive) {
                    viewModel.onLivePlaybackDetected()
                }
                // A non-positive or unset duration becomes 0, which forces percent to 0; for
                // example, position 30000 of 120000 ms gives 25.
                val duration = exoPlayer.duration.takeIf { it > 0 && it != C.TIME_UNSET } ?: 0L
                val percent = if (duration > 0) {
                    ((exoPlayer.currentPosition.toDouble() / duration) * 100).toInt().coerceIn(0, 100)
                } else 0
                viewModel.saveProgress(
                    exoPlayer.currentPosition,
                    duration,
                    percent,
                    exoPlayer.isPlaying,
                    exoPlayer.playbackState
                )
            }
        }
        runCatching { exoPlayer.release() }
        if (isMuted.value || currentVolume.intValue == 0) {
            val rawVol = volumeBeforeMute.intValue
            // A stored volume below 1 is raised to 1, so the restore never leaves the stream
            // silent.
            val restoreVol = if (rawVol < 1) 1 else rawVol
            runCatching { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVol, 0) }
        }
    }
}
