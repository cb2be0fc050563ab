/*
 * A player listener that pauses the ExoPlayer whenever playback is told to start while an exit
 * transition is running.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ExitAwarePlayerListener(
    private val exitTransition: PlayerExitTransition,
    private val exoPlayer: ExoPlayer,
    private val playerReleased: MutableState<Boolean>
) : Player.Listener {

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Once the player is released, nothing is done.
        if (playWhenReady && exitTransition.isExiting && !playerReleased.value) {
            exoPlayer.pause()
        }
    }
}
