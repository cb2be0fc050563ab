/*
 * Plays a YouTube trailer inside Compose. After an optional delay it resolves playback URLs on the
 * IO dispatcher, and it shows an ExoPlayer-backed PlayerView only once a video URL exists.
 * Separate video and audio URLs are merged into one source, while a lone URL plays through a plain
 * HTTP data source. The video layer stays transparent until the first frame renders and then fades
 * in, and the playing callback reports true only after that frame. On a player error the cached
 * extraction is evicted and the fallback URL is tried once before the trailer hides.
 */
package com.zenvaria.tv.ui.components

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.api.YoutubeChunkedDataSourceFactory
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The volume is clamped to 0..1, so 1.5 plays at full volume and -0.2 plays muted.
 */
@Composable
fun TrailerPlayer(
    youtubeKey: String,
    modifier: Modifier = Modifier,
    delayMs: Long = 0L,
    volume: Float = 0f,
    onPlayingChanged: (Boolean) -> Unit = ::consumeBoolean
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Listeners and effects that are created once call the newest callback through this, without
    // being restarted.
    val latestOnPlayingChanged by rememberUpdatedState(onPlayingChanged)

    // Keying these states to youtubeKey gives a new trailer fresh state instead of carrying over
    // the previous trailer's URLs.
    val shouldPlay = remember(youtubeKey) { mutableStateOf(false) }
    val trailerVideoUrl = remember(youtubeKey) { mutableStateOf<String?>(null) }
    val trailerAudioUrl = remember(youtubeKey) { mutableStateOf<String?>(null) }
    val trailerFallback = remember(youtubeKey) { mutableStateOf<String?>(null) }

    val entryPoint = remember {
        EntryPointAccessors.fromApplication(context, TrailerPlayerEntryPoint::class.java)
    }
    val extractor: InAppYouTubeExtractor = remember { entryPoint.inAppYouTubeExtractor() }
    // A key change cancels any running extraction and restarts here. Clearing state first hides
    // the old trailer at once.
    LaunchedEffect(youtubeKey) {
        shouldPlay.value = false
        trailerVideoUrl.value = null
        trailerAudioUrl.value = null
        trailerFallback.value = null
        latestOnPlayingChanged(false)

        // The delay is cancellable, so a key that changes during the wait never triggers
        // extraction.
        delay(delayMs)

        withContext(Dispatchers.IO) {
            try {
                val source = extractor.extractPlaybackSource("https://www.youtube.com/watch?v=$youtubeKey")
                source?.let {
                    trailerVideoUrl.value = it.videoUrl
                    trailerAudioUrl.value = it.audioUrl
                    trailerFallback.value = it.fallbackVideoUrl
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving composition or changing the key stops
                // the coroutine instead of being logged as a failure.
                throw e
            } catch (e: Exception) {
                // Only the exception class name is logged. The URLs stay null, so nothing is
                // shown.
                Log.w("TrailerQuality", "Trailer preparation failed (${e::class.java.simpleName})")
            }
        }

        // A null source or a failed extraction leaves shouldPlay false, and the content below is
        // never composed.
        if (trailerVideoUrl.value != null) {
            shouldPlay.value = true
        } else {
            latestOnPlayingChanged(false)
        }
        
        Unit
    }

    // The content leaves composition when this turns false, which runs onDispose and releases the
    // player. There is no enter animation because the layer starts transparent anyway.
    AnimatedVisibility(
        visible = shouldPlay.value && trailerVideoUrl.value != null,
        modifier = modifier,
        enter = EnterTransition.None,
        exit = fadeOut()
    ) {
        val firstFrameRendered = remember(youtubeKey) { mutableStateOf(false) }
        // The alpha stays 0 until the first frame, then animates to 1 over 600 ms.
        val playerLayerAlpha by animateFloatAsState(
            targetValue = if (firstFrameRendered.value) 1f else 0f,
            animationSpec = tween(durationMillis = 600),
            label = "trailerFirstFrameFade"
        )
        
        // Start with a high initial bitrate estimate.
        val trailerPlayer = remember(youtubeKey) {
            // The estimate is 8,000,000 bits per second. One player exists per key while the
            // content is visible, and onDispose releases it.
            ExoPlayer.Builder(context)
                .setBandwidthMeter(
                    DefaultBandwidthMeter.Builder(context)
                        .setInitialBitrateEstimate(8_000_000L)
                        .build()
                )
                .build()
                .apply {
                    trackSelectionParameters = trackSelectionParameters.forFullHdTrailer()
                    // This sets the starting volume. The effect below keeps it in step with later
                    // volume changes.
                    this.volume = volume.coerceIn(0f, 1f)
                    repeatMode = Player.REPEAT_MODE_OFF
                    // With playWhenReady set, playback starts as soon as prepare() has buffered
                    // enough.
                    playWhenReady = true
                }
        }
        
        LaunchedEffect(volume) {
            trailerPlayer.volume = volume.coerceIn(0f, 1f)
        }

        // This effect reruns when the URLs change, including the fallback swap made in
        // onPlayerError.
        LaunchedEffect(trailerVideoUrl.value, trailerAudioUrl.value, youtubeKey) {
            val videoUrl = trailerVideoUrl.value ?: return@LaunchedEffect
            // The flag is reset so that a replaced source fades in again from transparent.
            firstFrameRendered.value = false
            latestOnPlayingChanged(false)
            val audioUrl = trailerAudioUrl.value
            // A blank audio URL is handled the same way as a missing one.
            if (!audioUrl.isNullOrBlank()) {
                // Merge separate video and audio streams.
                val videoFactory = DefaultMediaSourceFactory(YoutubeChunkedDataSourceFactory())
                val videoSource = videoFactory.createMediaSource(MediaItem.fromUri(videoUrl))
                val audioSource = videoFactory.createMediaSource(MediaItem.fromUri(audioUrl))
                // MergingMediaSource plays both streams in parallel as one timeline, and both are
                // read through the same chunked data source factory.
                trailerPlayer.setMediaSource(MergingMediaSource(videoSource, audioSource))
            } else {
                // A single combined stream is fetched with a fixed TV browser user agent.
                val mediaSourceFactory = DefaultMediaSourceFactory(
                    DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0 (Linux; Android 12; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 Safari/537.36")
                )
                trailerPlayer.setMediaSource(
                    mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUrl))
                )
            }
            // setMediaSource replaces any earlier source, so prepare() always works on the newest
            // URLs.
            trailerPlayer.prepare()
        }

        // The listener and the observer are registered again whenever the lifecycle owner or the
        // player instance changes.
        DisposableEffect(lifecycleOwner, trailerPlayer) {
            val listener = object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // The callback reports playing only once a frame is visible, so callers never
                    // uncover a blank layer.
                    latestOnPlayingChanged(firstFrameRendered.value && isPlaying)
                }

                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) {
                        // Repeat is off, so the end is reached once. The trailer then hides and
                        // the player is released.
                        shouldPlay.value = false
                        latestOnPlayingChanged(false)
                    }
                }

                override fun onRenderedFirstFrame() {
                    // Fade from black to the actual trailer video once decoding actually starts
                    firstFrameRendered.value = true
                    // The current state is reported here because onIsPlayingChanged may already
                    // have fired while the first-frame flag was false.
                    latestOnPlayingChanged(trailerPlayer.isPlaying)
                }

                override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                    // Evict stale extraction so next play re-fetches fresh URLs
                    firstFrameRendered.value = false
                    latestOnPlayingChanged(false)
                    extractor.evictCache(youtubeKey)
                    // Switch to the fallback URL; the prepare() LaunchedEffect rebuilds
                    // the source once audioUrl is cleared.
                    val fb = trailerFallback.value
                    // The fallback is used only once. It is cleared here, so a second error takes
                    // the else branch and hides the trailer.
                    if (fb != null) {
                        trailerFallback.value = null
                        trailerAudioUrl.value = null
                        trailerVideoUrl.value = fb
                    } else {
                        shouldPlay.value = false
                        latestOnPlayingChanged(false)
                    }
                }
            }
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        if (shouldPlay.value) {
                            // Resume restarts the player only if the trailer has not ended or
                            // failed in the meantime.
                            trailerPlayer.play()
                        }
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        trailerPlayer.pause()
                    }
                    else -> {}
                }
            }
            trailerPlayer.addListener(listener)
            lifecycleOwner.lifecycle.addObserver(observer)

            // Because playWhenReady is true, a player attached while the screen is not resumed is
            // paused at once.
            if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                trailerPlayer.pause()
            }

            // The observer and the listener are removed before release, so no callback reaches a
            // released player.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
                trailerPlayer.removeListener(listener)
                latestOnPlayingChanged(false)
                trailerPlayer.stop()
                trailerPlayer.release()
            }
        }

        AndroidView(
            factory = { ctx ->
                (LayoutInflater.from(ctx).inflate(R.layout.trailer_player_view, null) as PlayerView).apply {
                    player = trailerPlayer
                    useController = false
                    controllerAutoShow = false
                    hideController()
                    // The view and its children take no focus, so D-pad focus stays on the
                    // surrounding UI.
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    isFocusable = false
                    // Zoom mode fills the bounds by cropping the video, and clipToBounds keeps the
                    // overflow from drawing outside.
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    keepScreenOn = true
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds()
                .graphicsLayer {
                    // Reading the alpha inside the layer block means the fade redraws the layer
                    // without recomposing the view.
                    alpha = playerLayerAlpha
                }
                .testTag("native_trailer_$youtubeKey"),
            update = { view ->
                if (view.player !== trailerPlayer) {
                    // The view is rebound only when the remembered player is a different instance
                    // from the one it holds.
                    view.player = trailerPlayer
                }
            }
        )
    }
}

/** The default playing-state listener: the state is dropped. */
fun consumeBoolean(isPlaying: Boolean): Any = Unit
