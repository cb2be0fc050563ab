package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.TmdbImageSizing

private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

@Composable
private fun NetflixBillboard(
    item: MediaItem?,
    trailerUrl: String?,
    logoUrl: String?,
    trailerStartPositionSec: Float,
    billboardPlaying: Boolean,
    billboardFocused: Boolean,
    buttonFocus: Int,
    billboardHeight: Dp,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Box(modifier = modifier.fillMaxWidth().height(billboardHeight).background(Color.Black)) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val width = maxWidth
            // At least 16:9 so the still and the trailer cover the billboard, overflowing it vertically if needed.
            val height = maxOf(maxHeight, width * 0.5625f)
            // Keyed on the measured size as well as the artwork, so a resize builds a new request
            // sized for the new slot. A blank or missing backdrop and image give null, and no
            // still is drawn.
            val stillModel = remember(item?.backdrop, item?.image, width, height) {
                val source = item?.backdrop ?: item?.image
                source?.takeIf { it.isNotBlank() }?.let { still ->
                    val widthPx = density.roundToPx(width).coerceAtLeast(1)
                    val heightPx = density.roundToPx(height).coerceAtLeast(1)
                    ImageRequest.Builder(context)
                        .data(
                            TmdbImageSizing.forSlot(
                                still,
                                widthPx,
                                heightPx,
                                TmdbImageSizing.Kind.BACKDROP
                            )
                        )
                        .size(widthPx, heightPx)
                        .precision(Precision.INEXACT)
                        .crossfade(250)
                        .build()
                }
            }
            // Without a still, the black background shows through until a trailer plays.
            if (stillModel != null) {
                AsyncImage(
                    model = stillModel,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            if (billboardPlaying && trailerUrl != null) {
                // The trailer is drawn after the still, so it covers it while the still stays
                // underneath as a fallback. With width 960dp and a 400dp billboard, it is sized to
                // 960×540dp and overflows the box.
                TrailerPlayer(
                    trailerUrl,
                    Modifier.requiredSize(width, height),
                    220L,
                    trailerStartPositionSec
                )
            }

            // With no item there are no fades or info block, only the background, the still and
            // the trailer.
            if (item != null) {
                val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                // Side and bottom fades keep the info block readable over the artwork.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithCache {
                            // The dark end follows the start edge, so in RTL it sits on the right,
                            // where the BottomStart-aligned info block is. It fades to clear by
                            // 60% of the width, just past the info block's 58%.
                            val horizontal = Brush.horizontalGradient(
                                0f to Color.Black.copy(alpha = 0.82f),
                                0.35f to Color.Black.copy(alpha = 0.50f),
                                0.60f to Color.Transparent,
                                startX = if (isRtl) size.width else 0f,
                                endX = if (isRtl) 0f else size.width
                            )
                            // Only the bottom 45% darkens, reaching 0.70 alpha at the bottom edge.
                            val vertical = Brush.verticalGradient(
                                0.55f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.70f),
                                startY = 0f,
                                endY = size.height
                            )
                            // The brushes are built in the cache block and reused by each draw
                            // until the size changes.
                            onDrawBehind {
                                drawRect(horizontal)
                                drawRect(vertical)
                            }
                        }
                )

                NetflixBillboardInfo(
                    item = item,
                    logo = logoUrl,
                    focused = billboardFocused,
                    focusedIndex = buttonFocus,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(0.58f)
                        .padding(start = 36.dp, bottom = 30.dp)
                )
            }
        }
    }
}

@Composable
private fun NetflixBillboardInfo(
    item: MediaItem,
    logo: String?,
    focused: Boolean,
    focusedIndex: Int,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Logo image when available, else the title text.
        if (logo.isNullOrBlank()) {
            Text(
                text = item.title,
                style = ZenvariaTypography.heroTitle.copy(
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            // Fit within 88dp of height and at most 340dp of width keeps wide or tall logos whole.
            // Bottom-start alignment pins them to the start edge just above the meta line.
            AsyncImage(
                model = logo,
                contentDescription = item.title,
                modifier = Modifier
                    .height(88.dp)
                    .widthIn(max = 340.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Fit,
                alignment = Alignment.BottomStart
            )
        }

        NetflixMetaLine(item, 15)

        // At most three lines of overview.
        val overview = remember(item.overview, context) {
            netflixShortOverview(cleanOverviewText(context, item.overview))
        }
        Text(
            text = overview,
            style = ZenvariaTypography.body.copy(fontSize = 15.sp, lineHeight = 21.sp, shadow = NetflixTextShadow),
            color = Color.White,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(4.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Play shows as selected whenever the billboard is unfocused. When it is focused, only
            // the button matching focusedIndex is selected, and any index other than 0 or 1
            // selects neither.
            NetflixBillboardButton(
                text = stringResource(R.string.play),
                icon = { tint -> NetflixCompactActionIcon(icon = NetflixCompactIconKind.Play, tint = tint) },
                selected = !focused || focusedIndex == 0
            )
            NetflixBillboardButton(
                text = stringResource(R.string.home_more_info),
                icon = { tint -> NetflixInfoIcon(tint = tint) },
                selected = focused && focusedIndex == 1
            )
        }

    }
}
