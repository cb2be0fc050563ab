/*
 * Shows the image at a path in a fixed 144 by 40 dp frame, decoding it at that frame's pixel size.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import coil.Coil
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale

/**
 * The default loader is Coil's shared loader for the current context; callers may pass their own.
 */
@Composable
fun CardClearLogo(
    path: String,
    modifier: Modifier = Modifier,
    imageLoader: ImageLoader = coil.Coil.imageLoader(LocalContext.current)
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The request is rebuilt only when path, context or density change, so recompositions reuse
    // it.
    val request = remember(path, context, density) {
        // At density 2.0 this gives 288 by 80 px; coerceAtLeast(1) keeps both sizes positive.
        val targetWidthPx = with(density) { 144.dp.roundToPx() }.coerceAtLeast(1)
        val targetHeightPx = with(density) { 40.dp.roundToPx() }
            .coerceAtLeast(1)
        // The cache key holds the path and pixel size, so one path at two densities caches two
        // entries; INEXACT lets the decoded size differ from the request.
        ImageRequest.Builder(context)
            .data(path)
            // Decode at the logo frame's pixel size, without crossfade.
            .size(width = targetWidthPx, height = targetHeightPx)
            .scale(Scale.FIT)
            .precision(Precision.INEXACT)
            .memoryCacheKey("card-clearlogo-v2|$path|${targetWidthPx}x$targetHeightPx")
            .crossfade(false)
            .build()
    }

    // ContentScale.Inside only shrinks oversized images, keeping them bottom-left in the frame.
    AsyncImage(
        model = request,
        contentDescription = null,
        imageLoader = imageLoader,
        contentScale = ContentScale.Inside,
        alignment = Alignment.BottomStart,
        filterQuality = FilterQuality.High,
        modifier = modifier
            .size(
                width = 144.dp,
                height = 40.dp
            )
    )
}
