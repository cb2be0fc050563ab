/*
 * Final teardown for one player instance, tying the player's lifetime to its network connections
 * and the OkHttp client they run on.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

import com.zenvaria.tv.network.IptvPlaybackConnections

import okhttp3.OkHttpClient

/** Releases the ExoPlayer and cancels all playback connections. */
class PlayerReleaseDisposable(
    private val exoPlayer: ExoPlayer,
    private val playbackConnections: IptvPlaybackConnections,
    private val iptvHttpClient: OkHttpClient
) : DisposableEffectResult {
    override fun dispose() {
        // Release runs first, and the player must not be used after this. Connection cancellation
        // is then started asynchronously and is not awaited.
        exoPlayer.release()
        playbackConnections.cancelAllAsync(iptvHttpClient)
    }
}
