package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.ZenvariaTypography

@Composable
private fun NetflixCardDescription(
    item: MediaItem,
    supplementalOverview: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val overview = remember(supplementalOverview, item.overview, context) {
        val raw = supplementalOverview ?: item.overview
        val cleaned = cleanOverviewText(context, raw)
        // IPTV channels keep the full cleaned text; other items get the shortened overview.
        if (isIptvChannel(item)) cleaned else netflixShortOverview(cleaned)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The minimum height keeps the overview from shifting when the meta or live line is
        // shorter.
        Box(modifier = Modifier.heightIn(min = 18.dp)) {
            if (isIptvChannel(item)) {
                NetflixLiveLine(item)
            } else {
                NetflixMetaLine(item, 13)
            }
        }
        // Equal min and max lines reserve two lines, so card height stays fixed for short
        // overviews.
        Text(
            text = overview,
            style = ZenvariaTypography.body.copy(
                fontSize = 14.sp,
                lineHeight = 19.sp
            ),
            color = Color.White.copy(alpha = 0.9f),
            maxLines = 2,
            minLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun NetflixChannelCard(
    item: MediaItem,
    width: androidx.compose.ui.unit.Dp,
    overviewReserveHeight: androidx.compose.ui.unit.Dp,
    onBoundsChange: (androidx.compose.ui.layout.LayoutCoordinates) -> Unit
) {
    // Bounds are reported after the padding, so they cover the area inside the border; the clip
    // then rounds only the inner content.
    Box(
        modifier = Modifier
            .width(width)
            .height(overviewReserveHeight)
            .border(2.5.dp, Color.White, RoundedCornerShape(10.dp))
            .padding(4.dp)
            .onGloballyPositioned(onBoundsChange)
            .clip(RoundedCornerShape(7.dp))
            .testTag("netflix_channel_${item.id}")
    ) {
        NetflixChannelLogo(item = item)
    }
}

@Composable
private fun NetflixChannelLogo(item: MediaItem) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF15161A)),
        contentAlignment = Alignment.Center
    ) {
        if (!item.image.isNullOrBlank()) {
            AsyncImage(
                model = item.image,
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth(0.40f)
                    .fillMaxHeight(0.50f)
            )
        } else {
            Text(
                text = item.title,
                style = ZenvariaTypography.sectionTitle.copy(
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun NetflixChannelPreview(
    player: ExoPlayer?,
    item: MediaItem,
    selectedChannel: MediaItem?,
    modifier: Modifier = Modifier
) {
    // Keyed on item.id, so switching items resets to false and shows the logo again.
    var ready by remember(item.id) { mutableStateOf(false) }
    // Read through updated state so the listener sees the latest channel and item without
    // re-registering on every recomposition.
    val currentChannel by rememberUpdatedState(selectedChannel)
    val currentTarget by rememberUpdatedState(item)
    DisposableEffect(player, item.id) {
        // With no player, no listener is added and ready stays false, so only the logo shows.
        val p = player ?: return@DisposableEffect onDispose { }
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only counts as ready when the shared player's selected channel is this card's
                // item, so video still playing for another channel keeps the logo up.
                ready = playbackState == Player.STATE_READY && currentChannel?.id == currentTarget.id
            }

            override fun onRenderedFirstFrame() {
                // A rendered first frame marks ready even before the state reaches STATE_READY.
                ready = currentChannel?.id == currentTarget.id
            }

            override fun onPlayerError(error: PlaybackException) {
                // Any playback error brings the logo back over the surface.
                ready = false
            }
        }
        p.addListener(listener)
        // Removing the listener stops a disposed preview from still updating ready.
        onDispose { p.removeListener(listener) }
    }

    Box(modifier = modifier.clip(RoundedCornerShape(7.dp)), contentAlignment = Alignment.TopStart) {
        HomeHeroVideoSurface(
            player = player,
            modifier = Modifier.fillMaxSize()
        )
        // The logo covers the video surface until the preview is ready.
        if (!ready) {
            NetflixChannelLogo(item = item)
        }
    }
}
