package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.CardClearLogo
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.TmdbImageSizing

/**
 * blurRadius is in pixels, and 6.dp.value is the raw number 6, so the blur is 6 px at every screen
 * density; the offset likewise shifts the shadow 2 px down.
 */
private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    blurRadius = 6.dp.value,
    offset = Offset(0f, 2f)
)

@Composable
private fun NetflixFeaturedCard(
    item: MediaItem,
    logoUrl: String?,
    cardWidth: Dp,
    cardHeight: Dp,
    focused: Boolean,
    trailerUrl: String?,
    trailerInitialDelayMs: Long,
    trailerVolume: Float,
    onPositioned: (LayoutCoordinates) -> Unit = {},
    fallbackBitmap: Painter? = null
) {
    // Read here because remember's calculation lambda is not composable and cannot read
    // composition locals.
    val context = LocalContext.current
    val density = LocalDensity.current

    // Live channels render through the dedicated channel card.
    if (item.isIptvChannel()) {
        NetflixChannelCard(
            item = item,
            cardWidth = cardWidth,
            cardHeight = cardHeight,
            onPositioned = onPositioned
        )
        // Channels skip the backdrop and trailer, and logoUrl, focused and trailer settings are
        // ignored.
        return
    }

    // Captured once per item so recompositions cannot push the trailer start out.
    val cardSettledAt = remember(item.id, item.mediaType) { SystemClock.elapsedRealtime() }

    // Backdrop request sized to the card slot; not needed when a fallback painter is supplied.
    val request = remember(item.backdrop, item.image, cardWidth, cardHeight, fallbackBitmap != null) {
        // Keyed on whether a fallback exists rather than on the painter itself, so swapping one
        // painter for another does not rebuild the request.
        if (fallbackBitmap == null) {
            // Backdrop is preferred over image, and a blank URL counts as missing, which leaves
            // the black background showing.
            val backdropUrl = (item.backdrop ?: item.image)?.takeIf { it.isNotBlank() }
            if (backdropUrl != null) {
                // Clamped to 1 so a zero-sized slot still yields a valid request size.
                val widthPx = with(density) { cardWidth.roundToPx() }.coerceAtLeast(1)
                val heightPx = with(density) { cardHeight.roundToPx() }.coerceAtLeast(1)
                ImageRequest.Builder(context)
                    .data(TmdbImageSizing.forSlot(backdropUrl, widthPx, heightPx, TmdbImageSizing.Kind.BACKDROP))
                    .size(widthPx, heightPx)
                    .precision(Precision.INEXACT)
                    .build()
            } else {
                null
            }
        } else {
            null
        }
    }

    // The border sits outside the clip, so it is drawn over the clipped backdrop and trailer.
    Box(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .border(2.5.dp, Color.White, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black)
            .testTag("netflix_card_${item.mediaType}_${item.id}"),
        contentAlignment = Alignment.TopStart
    ) {
        // Remaining wait before the trailer starts, measured from when the card settled (at least 500 ms overall).
        val trailerStartDelayMs = remember(item.id, item.mediaType, trailerUrl) {
            (cardSettledAt + maxOf(trailerInitialDelayMs, 500L) - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize()) {
                if (fallbackBitmap != null) {
                    Image(
                        painter = fallbackBitmap, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                } else if (request != null) {
                    AsyncImage(
                        model = request, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                }
            }
            // The trailer is laid over the backdrop, which stays visible beneath it. Example: with
            // trailerInitialDelayMs 300 and the card settled 200 ms ago, the wait is max(300, 500)
            // - 200 = 300 ms. Since trailerUrl is a key, a URL that arrives late only waits the
            // time still remaining, never a fresh full delay.
            if (trailerUrl != null) {
                TrailerPlayer(trailerUrl, Modifier.fillMaxSize(), trailerStartDelayMs, trailerVolume)
            }
        }

        // Bottom scrim so the logo/title stays readable.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.5f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.65f)
                )
            )
        )

        // Clear logo when available, otherwise a bold title with a drop shadow.
        if (logoUrl != null && logoUrl.isNotBlank()) {
            // The larger focused bottom padding lifts the logo clear of the 4 dp progress bar,
            // which also appears only when focused.
            CardClearLogo(
                logoUrl,
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(
                        start = 16.dp,
                        bottom = if (focused) 22.dp else 16.dp
                    )
                    .testTag("netflix_logo_${item.mediaType}_${item.id}")
            )
        } else {
            Text(
                text = item.title,
                style = ZenvariaTypography.sectionTitle.copy(
                    fontSize = 22.sp, fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(0.6f)
            )
        }

        // Progress bar
        if (focused && item.progress > 0) {
            Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .height(4.dp).background(Color.White.copy(alpha = 0.25f))) {
                // Progress is clamped to 0..100 before scaling, e.g. 37 fills 0.37 of the width,
                // and anything above 100 fills the whole bar.
                Box(modifier = Modifier.fillMaxWidth((item.progress.coerceIn(0, 100)) / 100f).fillMaxHeight()
                    .background(Color(0xFFE50914)))
            }
        }
    }
}
