/*
 * Draws a channel's logo inside a rounded square, and draws the channel's initials instead when
 * there is no logo or the logo failed to load. ChannelLogo keeps per-channel state for the URL
 * that failed. The image loader's error callback calls onLogoLoadError, which records that URL,
 * and the next recomposition then shows the initials instead of loading again.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/**
 * The channel's logo, or its initials on a panel when it has none or the logo fails to load.
 */
@Composable
fun ChannelLogo(channel: EnrichedChannel, size: Dp, modifier: Modifier = Modifier) {
    // A blank logo string counts as no logo, so the initials show.
    val logo = channel.source.logo?.takeIf { it.isNotBlank() }
    // Keyed on channel.id, so this resets when the slot shows another channel.
    val failedUrl = remember(channel.id) { mutableStateOf<String?>(null) }
    // Holds "<channelId>: <throwable message>" for the last failure, and also resets per channel.
    val lastError = remember(channel.id) { mutableStateOf<String?>(null) }
    Box(
        modifier.size(size).clip(RoundedCornerShape(4.dp)).background(LiveColors.panelRaised),
        contentAlignment = Alignment.Center,
    ) {
        // Comparing against the failed URL means a changed logo URL for the same channel is tried
        // again.
        if (logo != null && failedUrl.value != logo) {
            AsyncImage(
                model = logo,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(size),
                onError = { onLogoLoadError(channel.id, logo, failedUrl, lastError, it) },
            )
        } else {
            // "BBC One HD" gives "BO" from the first two words; the font is a third of the box, so
            // 48dp gives 16sp.
            Text(
                text = channel.name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }.uppercase(),
                style = LiveType.badge.copy(color = LiveColors.fgDim, fontSize = (size.value / 3).sp),
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

/** A logo that failed is not asked for again; the initials stand in for it. */
fun onLogoLoadError(channelId: String, url: String, failedUrl: MutableState<String?>, lastError: MutableState<String?>, state: AsyncImagePainter.State.Error): Any {
    // Writing this state recomposes ChannelLogo into the initials branch.
    failedUrl.value = url
    lastError.value = "$channelId: ${state.result.throwable.message}"
    return Unit
}
