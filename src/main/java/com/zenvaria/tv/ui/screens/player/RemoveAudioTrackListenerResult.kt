package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class RemoveAudioTrackListenerResult(
    private val exoPlayer: ExoPlayer,
    private val audioTrackListener: Player.Listener,
    private val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(audioTrackListener)
        // Rebinds audio sync to a constant 0 position and an empty action, so it stops reading
        // this player.
        viewModel.bindAudioSyncPlayer({ 0L }, { })
        // Find best match has no subtitle shown to match once the player is gone.
        viewModel.bufferedReferenceCuesProvider = null
    }
}
