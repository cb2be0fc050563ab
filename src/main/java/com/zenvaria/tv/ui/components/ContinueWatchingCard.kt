package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.skin.ArvioFocusableSurface
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.skin.rememberArvioCardShape

/**
 * A continue-watching card: the episode still or backdrop, a shade with the title and [label]
 * (e.g. the time left), and the watched part as a bar along the bottom.
 */
@Composable
fun ContinueWatchingCard(
    item: MediaItem,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    widthDp: Dp = 300.dp,
    onFocus: () -> Unit = {},
    onLongClick: (() -> Unit)? = null,
) {
    ArvioFocusableSurface(
        onClick = onClick,
        onFocusChanged = { if (it) onFocus() },
        onLongClick = onLongClick,
        modifier = modifier.width(widthDp).aspectRatio(16f / 9f),
        shape = rememberArvioCardShape(ArvioSkin.radius.md),
    ) { focused ->
        val artwork = (item.episodeStill ?: item.backdrop ?: item.image).takeIf { it.isNotBlank() }
        if (artwork != null) {
            AsyncImage(model = artwork, contentDescription = item.title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        ContinueWatchingOverlay(focused, item, label)
    }
}

@Composable
private fun BoxScope.ContinueWatchingOverlay(focused: Boolean, item: MediaItem, label: String) {
    Box(
        Modifier.fillMaxSize().background(
            Brush.verticalGradient(0f to Color.Transparent, 0.5f to Color.Transparent, 1f to Color.Black.copy(alpha = if (focused) 0.9f else 0.75f))
        )
    )
    Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = 10.dp, end = 10.dp, bottom = 12.dp)) {
        Text(text = item.title, style = ArvioSkin.typography.cardTitle, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (label.isNotBlank()) {
            Text(text = label, style = ArvioSkin.typography.caption, color = Color.White.copy(alpha = 0.8f), maxLines = 1)
        }
    }
    if (item.showPlaybackProgress && !item.isWatched && item.progress in 1 until 100) {
        Box(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 10.dp, vertical = 5.dp).height(4.dp)
                .clip(RoundedCornerShape(999.dp)).background(Color.White.copy(alpha = 0.25f))
        ) {
            Box(Modifier.fillMaxWidth(item.progress / 100f).fillMaxSize().background(ArvioSkin.colors.accent))
        }
    }
}
