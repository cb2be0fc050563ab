/*
 * Compose effect cleanup that removes the collection-finished listener from the player, so
 * playback-end events no longer update state.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class RemoveListenerDisposable(
    private val player: ExoPlayer,
    private val listener: CollectionFinishedListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
