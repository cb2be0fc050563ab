package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/** Readies a preview player: the given loudness, and marks the preview as playing. */
fun configurePlayer(volume: Float, playing: MutableState<Boolean>, player: YouTubePlayer): Any {
    applyTrailerVolume(player, volume)
    playing.value = true
    return Unit
}

/**
 * The trailer behind the home hero: plays [youtubeKey] without controls, muted at volume 0,
 * pausing with the screen; a new key starts a new player.
 */
@Composable
fun HomeTrailerPreview(
    youtubeKey: String,
    volume: Float,
    modifier: Modifier = Modifier,
    onEnded: () -> Unit = {},
) {
    key(youtubeKey) {
        val lifecycle = remember { TrailerPlaybackLifecycle() }
        YouTubeTrailerSurface(
            youtubeKey = youtubeKey,
            volume = volume,
            showControls = false,
            lifecycle = lifecycle,
            onEnded = onEnded,
            modifier = modifier,
        )
    }
}
