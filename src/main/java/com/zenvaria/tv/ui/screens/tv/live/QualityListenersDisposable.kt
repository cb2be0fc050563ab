/*
 * Removes both the quality listener and its companion reset listener from the ExoPlayer on
 * disposal, so neither keeps receiving player events afterwards.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class QualityListenersDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: LivePlaybackQualityListener,
    private val resetListener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.removeListener(resetListener)
    }
}
