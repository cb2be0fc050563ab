package com.zenvaria.tv.ui.screens.tv

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal suspend fun syncPlayerViews(
    exoPlayer: MutableState<ExoPlayer?>,
    isPlayerReleased: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    miniPlayerView: MutableState<PlayerView?>,
    fullPlayerView: MutableState<PlayerView?>,
) {
    // With no player yet there is nothing to bind, and both views are left untouched.
    val player = exoPlayer.value ?: return
    // A released player must never be reattached to any view.
    if (isPlayerReleased.value) return
    if (isFullScreen.value) {
        // Detach mini first so we never have two PlayerViews bound at once,
        // then attach full after a 50ms delay.
        miniPlayerView.value?.player = null
        fullPlayerView.value?.let { view ->
            view.postDelayed({
                // The player may be released during the 50ms delay, so the flag is checked again
                // before binding.
                if (!isPlayerReleased.value) {
                    // RESIZE_MODE_FIT scales the video to fit the view without cropping
                    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    view.player = player
                    // Force view to measure and layout with new resize mode
                    view.requestLayout()
                    view.invalidate()
                }
            }, 50L)
        }
    } else {
        // Same order as the full-screen branch: unbind full before mini gets the player.
        fullPlayerView.value?.player = null
        miniPlayerView.value?.let { view ->
            view.postDelayed({
                if (!isPlayerReleased.value) {
                    // RESIZE_MODE_FIT scales the video to fit the view without cropping
                    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    view.player = player
                    // Force view to measure and layout with new resize mode
                    view.requestLayout()
                    view.invalidate()
                }
            }, 50L)
        }
    }
}
