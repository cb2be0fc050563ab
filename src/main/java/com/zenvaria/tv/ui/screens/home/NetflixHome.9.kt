package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.Coil
import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.util.TmdbImageSizing

@Composable
fun rememberNetflixArtwork(
    item: MediaItem,
    wantsBillboardImage: Boolean,
    widthDp: Dp,
    heightDp: Dp,
    episodeMode: Boolean,
    imageLoader: ImageLoader = Coil.imageLoader(LocalContext.current),
): Painter {
    val context = LocalContext.current
    val density = LocalDensity.current
    val artworkUrl = if (wantsBillboardImage) {
        // Episode stills count only in episode mode and when non-blank; otherwise the backdrop,
        // then the plain image, is used.
        item.episodeStill?.takeUnless { !episodeMode || it.isBlank() }
            ?: item.backdrop?.takeUnless { it.isBlank() }
            ?: item.image
    } else {
        item.image
    }
    // Both painter slots are keyed on the item, not the mode, so a loaded poster or wide image
    // survives toggling wantsBillboardImage and lets the two blend.
    val posterPainterState = remember(homeRowItemKey(item)) { mutableStateOf<Painter?>(null) }
    val artworkPainterState = remember(homeRowItemKey(item)) { mutableStateOf<Painter?>(null) }

    return if (artworkUrl.isBlank()) {
        // A blank URL reuses the last loaded image, else draws nothing.
        posterPainterState.value ?: artworkPainterState.value ?: remember { ColorPainter(Color.Transparent) }
    } else {
        val request = remember(artworkUrl, widthDp, heightDp, density, context, wantsBillboardImage) {
            // At least 1px, so a dp that rounds to zero never yields an empty size.
            val width = density.roundToPx(widthDp).coerceAtLeast(1)
            val height = density.roundToPx(heightDp).coerceAtLeast(1)
            val resizedUrl = TmdbImageSizing.forSlot(
                original = artworkUrl,
                targetWidthPx = width,
                targetHeightPx = height,
                kind = TmdbImageSizing.cardArtworkKind(
                    original = artworkUrl,
                    poster = item.backdrop,
                    preferWide = wantsBillboardImage
                )
            )
            // Pixel size is part of the key so the same URL at different slot sizes does not share
            // a cache entry.
            val key = "$resizedUrl|${width}x$height"
            ImageRequest.Builder(context)
                .data(resizedUrl.takeIf { it.isNotBlank() })
                .size(width, height)
                .precision(Precision.INEXACT)
                .memoryCacheKey(key)
                .placeholderMemoryCacheKey(key)
                .crossfade(false)
                .build()
        }
        val artworkPainter = rememberAsyncImagePainter(
            model = request,
            imageLoader = imageLoader,
            onState = { state ->
                if (state is AsyncImagePainter.State.Success &&
                    state.result.request.memoryCacheKey == request.memoryCacheKey
                ) {
                    if (wantsBillboardImage) {
                        artworkPainterState.value = state.painter
                    } else {
                        posterPainterState.value = state.painter
                    }
                }
            }
        )
        // Starts at the current mode's end (1f wide, 0f poster) so the first frame does not
        // animate.
        val transition = remember(homeRowItemKey(item)) { Animatable(if (wantsBillboardImage) 1f else 0f) }
        // Prefer the image for the current mode; otherwise fall back to whichever is loaded.
        // Billboard mode with nothing loaded still aims at 1f (wide).
        val target = when {
            wantsBillboardImage && artworkPainterState.value != null -> 1f
            !wantsBillboardImage && posterPainterState.value != null -> 0f
            posterPainterState.value != null -> 0f
            artworkPainterState.value != null || wantsBillboardImage -> 1f
            else -> 0f
        }
        LaunchedEffect(target) {
            transition.animateTo(
                targetValue = target,
                animationSpec = tween(durationMillis = 140)
            )
        }
        when {
            artworkPainterState.value != null -> {
                val wide = artworkPainterState.value
                val poster = posterPainterState.value
                remember(wide, poster, transition) {
                    NetflixArtworkBlendPainter(
                        poster = poster,
                        wide = wide,
                        progress = transition.asState()
                    )
                }
            }
            posterPainterState.value != null -> {
                val wide = artworkPainterState.value
                val poster = posterPainterState.value
                remember(wide, poster, transition) {
                    NetflixArtworkBlendPainter(
                        poster = poster,
                        wide = wide,
                        progress = transition.asState()
                    )
                }
            }
            else -> artworkPainter
        }
    }
}

// Keeps the previous billboard item (refreshed from the candidates when present); otherwise picks a new one.
fun stableNetflixBillboard(
    previous: MediaItem?,
    candidates: List<MediaItem>,
    pick: (List<MediaItem>) -> MediaItem,
): MediaItem? {
    if (previous != null) {
        // An item that has left the candidates stays as the billboard.
        return candidates.firstOrNull { homeRowItemKey(it) == homeRowItemKey(previous) } ?: previous
    }
    // pick is never called with an empty list; that case returns null.
    return candidates.takeIf { it.isNotEmpty() }?.let(pick)
}
