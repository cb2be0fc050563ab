/*
 * Teardown for playback retry: cancels the retry job held in a shared reference, then removes the
 * playback and usage listeners from the player.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

/** Cancels the retry Job and removes both player listeners together. */
class RetryJobDisposable(
    private val retryJob: Ref.ObjectRef<Job?>,
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val usageListener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        // The element is read at disposal time, so the job most recently stored in the reference
        // is the one cancelled.
        retryJob.element?.cancel()
        exoPlayer.removeListener(listener)
        exoPlayer.removeListener(usageListener)
    }
}
