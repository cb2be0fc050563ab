package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * Pauses a YouTube trailer when the screen goes to the background and resumes it on return, but
 * only if it was playing then.
 */
class TrailerPlaybackLifecycle {
    private var player: YouTubePlayer? = null
    private var resumeOnReturn = false

    var isPlaying: Boolean = false
        private set

    fun attach(youTubePlayer: YouTubePlayer) {
        player = youTubePlayer
    }

    fun onStateChange(state: PlayerConstants.PlayerState) {
        isPlaying = state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING
    }

    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> if (isPlaying) {
                resumeOnReturn = true
                player?.pause()
            }
            Lifecycle.Event.ON_RESUME -> if (resumeOnReturn) {
                resumeOnReturn = false
                player?.play()
            }
            else -> Unit
        }
    }

    fun release() {
        player = null
        isPlaying = false
        resumeOnReturn = false
    }
}

/** Closes the trailer modal and forgets its video. */
fun closeTrailer(visible: MutableState<Boolean>, trailerKey: MutableState<String?>): Any {
    visible.value = false
    trailerKey.value = null
    return Unit
}

/** Sets the trailer's loudness: 0 mutes, otherwise 0..1 maps to the player's 0..100. */
internal fun applyTrailerVolume(player: YouTubePlayer, volume: Float) {
    if (volume <= 0f) {
        player.mute()
    } else {
        player.unMute()
        player.setVolume((volume.coerceIn(0f, 1f) * 100).toInt())
    }
}

/** A YouTube player view bound to [lifecycle]; it plays [youtubeKey] once ready. */
@Composable
internal fun YouTubeTrailerSurface(
    youtubeKey: String,
    volume: Float,
    showControls: Boolean,
    lifecycle: TrailerPlaybackLifecycle,
    onEnded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val currentOnEnded = rememberUpdatedState(onEnded)
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, lifecycle) {
        val observer = LifecycleEventObserver { _, event -> lifecycle.onLifecycleEvent(event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            lifecycle.release()
        }
    }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            YouTubePlayerView(context).apply {
                enableAutomaticInitialization = false
                val options = IFramePlayerOptions.Builder()
                    .controls(if (showControls) 1 else 0)
                    .rel(0)
                    .ivLoadPolicy(3)
                    .build()
                initialize(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        lifecycle.attach(youTubePlayer)
                        applyTrailerVolume(youTubePlayer, volume)
                        youTubePlayer.loadVideo(youtubeKey, 0f)
                    }

                    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                        lifecycle.onStateChange(state)
                        if (state == PlayerConstants.PlayerState.ENDED) currentOnEnded.value()
                    }
                }, options)
            }
        },
        onRelease = { it.release() },
    )
}

/** A full-screen trailer with sound; Back, or the end of the video, calls [onClose]. */
@Composable
fun YouTubeTrailerModal(
    visible: Boolean,
    youtubeKey: String?,
    onClose: () -> Unit,
) {
    if (!visible || youtubeKey.isNullOrBlank()) return
    BackHandler(onBack = onClose)
    val lifecycle = remember(youtubeKey) { TrailerPlaybackLifecycle() }
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        YouTubeTrailerSurface(
            youtubeKey = youtubeKey,
            volume = 1f,
            showControls = true,
            lifecycle = lifecycle,
            onEnded = onClose,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
