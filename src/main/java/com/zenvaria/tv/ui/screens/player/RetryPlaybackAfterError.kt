/*
 * Retries playback once after an error: waits 650 ms, then stops and re-prepares the player and
 * restores wasPlaying as playWhenReady.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

suspend fun retryPlaybackAfterError(
    playerReleasedAtomic: AtomicBoolean,
    hasPlaybackStarted: MutableState<Boolean>,
    latestUiState: State<PlayerUiState>,
    player: ExoPlayer,
    wasPlaying: Boolean
) {
    delay(650)
    // Release or a successful start during the wait cancels the retry.
    if (playerReleasedAtomic.get() || hasPlaybackStarted.value) return
    if (latestUiState.value.selectedStreamUrl == null) return
    try {
        player.stop()
        player.prepare()
        player.playWhenReady = wasPlaying
    } catch (e: Throwable) {
    }
}
