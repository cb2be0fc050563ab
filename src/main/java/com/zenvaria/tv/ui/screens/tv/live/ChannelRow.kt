/*
 * Draws one channel row of the live TV list and turns remote-control keys into the caller's click,
 * long-press and move callbacks. Real Compose focus goes into `hasFocus`, which together with
 * `forceSelected` gives `isSelected`, and that flag picks the colours, the name marquee, the badge
 * tint and the focus ring width. Key events are caught in `onPreviewKeyEvent` before
 * `combinedClickable`, and the direction callbacks decide through their Boolean result whether a
 * key is consumed. Rows of at least 48dp get the catch-up icon, the progress bar and the badge
 * column, while shorter rows show only a small bar glyph when `isFocused`.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * One channel row in the channel list.
 *  - Channel number in mono in a fixed 32dp slot (only with [showActiveIndicator])
 *  - Channel logo, name, favourite and catch-up icons
 *  - Progress bar of the current programme on rows of at least 48dp
 *  - Right badge column: quality stacked above language on rows of at least 48dp,
 *    a small bar glyph on shorter focused rows
 *  - White background with black text when focused or [forceSelected]
 *
 * Background and focus ring are drawn in `drawWithContent`.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelRow(
    channel: EnrichedChannel,
    backgroundColor: Color,
    next: IptvNowNext?,
    isFocused: Boolean,
    isFavorite: Boolean,
    isCurrent: Boolean = false,
    onClick: () -> Unit,
    onLongPress: (Boolean) -> Unit = {},
    onMoveLeft: () -> Unit = {},
    onMoveRight: () -> Boolean = { false },
    onMoveUp: () -> Boolean = { false },
    onMoveDown: () -> Boolean = { false },
    onFocus: () -> Unit = {},
    sourceCount: Int = 1,
    rowHeight: androidx.compose.ui.unit.Dp = LiveDims.epgRowHeight,
    // forceSelected: keep the selected look (white bg + black text + marquee)
    // even when the row itself has no focus.
    forceSelected: Boolean = false,
    // Quality shown on the badge; defaults to the channel's own quality.
    quality: Quality = channel.quality,
    // Leading indicator slot plus the channel number column.
    showActiveIndicator: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Focus or `forceSelected` drives the selected look.
    var hasFocus by remember { mutableStateOf(false) }
    // Set once a held centre/Enter key has fired `onLongPress(true)`, so the KeyUp that ends the
    // same press does not also fire `onClick`; the first KeyDown of every press clears it.
    var longPressConsumed by remember { mutableStateOf(false) }
    // `hasFocus` is the row's own Compose focus, while the `isFocused` parameter comes from the
    // caller, and the two can differ.
    val isSelected = hasFocus || forceSelected
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // The selected look always wins, and `isFocused` only shows when the row is not selected. For
    // example, `forceSelected = true` with `isFocused = false` still gives white.
    val bg = when {
        isSelected -> Color.White
        isFocused  -> LiveColors.focusBg
        else       -> LiveColors.panel
    }
    val fgPrimary = if (isSelected) Color.Black else LiveColors.fg
    // The dim colour on a selected row is black at 70% alpha, so it stays readable on the white
    // fill.
    val fgDim     = if (isSelected) Color.Black.copy(alpha = 0.7f) else LiveColors.fgDim

    val nowProg = next?.now
    // `progressOf` runs again only when the current programme or `backgroundColor` changes, and
    // other recompositions reuse the cached value. A null result hides the progress bar.
    val progress = remember(nowProg, backgroundColor) { progressOf(nowProg) }

    // Focus border ring, drawn after the content so it lands on top of the
    // background fill and the children. Width is 0dp unless selected.
    val borderWidth = if (isSelected) LiveDims.focusBorder else 0.dp
    val ringColor = LiveColors.focusRing

    val rowModifier = modifier
        .fillMaxWidth()
        .height(rowHeight)
        .onFocusChanged {
            // `hasFocus` is also true when a child of the row holds focus, and `onFocus` fires on
            // each focus change event that arrives with focus held.
            hasFocus = it.hasFocus
            if (it.hasFocus) onFocus()
        }
        .drawWithContent {
            // 1) Background fill, inset by 2dp.
            // 2) Focus ring on top of the content, skipped when its width is 0.
            val inset = 2.dp.toPx()
            val cornerR = 6.dp.toPx()
            // This is the inner size after a 2dp inset on every side. At density 1 a 300x48 row
            // fills a 296x44 rectangle starting at (2,2), and the coercions keep it from going
            // negative on tiny rows.
            val w = size.width - inset * 2
            val h = size.height - inset * 2
            drawRoundRect(
                color = bg,
                topLeft = Offset(inset, inset),
                size = Size(w.coerceAtLeast(0f), h.coerceAtLeast(0f)),
                cornerRadius = CornerRadius(cornerR),
            )
            // The children are drawn between the fill and the ring, so they sit above the
            // background and below the border.
            drawContent()
            val strokePx = borderWidth.toPx()
            if (strokePx > 0f) {
                // A stroke is centred on its path, so the ring is moved in by half its width and
                // shrunk by the full width to stay inside the fill. With a 2px stroke, for
                // example, it starts at (3,3) and is 2px smaller in each direction, and its corner
                // radius drops by half the stroke so the curves stay concentric.
                val half = strokePx / 2f
                drawRoundRect(
                    color = ringColor,
                    topLeft = Offset(inset + half, inset + half),
                    size = Size(
                        (w - strokePx).coerceAtLeast(0f),
                        (h - strokePx).coerceAtLeast(0f),
                    ),
                    cornerRadius = CornerRadius((cornerR - half).coerceAtLeast(0f)),
                    style = Stroke(width = strokePx),
                )
            }
        }
        .focusable()
        .onPreviewKeyEvent { event ->
            when (event.key) {
                // Both KeyDown and KeyUp of centre/Enter are consumed here, so the click and the
                // long press for these keys come only from this branch.
                Key.DirectionCenter, Key.Enter -> {
                    if (event.type == KeyEventType.KeyDown) {
                        // A held key sends repeated KeyDowns with `repeatCount` above 0. A short
                        // press gives down(0), then up, and calls `onClick`. A held press gives
                        // down(0), then down(1), which fires `onLongPress(true)` once; down(2) and
                        // later are ignored, and the final up skips `onClick`.
                        if (event.nativeKeyEvent.repeatCount == 0) {
                            longPressConsumed = false
                        } else if (!longPressConsumed) {
                            longPressConsumed = true
                            onLongPress(true)
                        }
                    } else if (event.type == KeyEventType.KeyUp) {
                        if (!longPressConsumed) onClick()
                    }
                    true
                }
                // Menu calls `onLongPress(false)` on every KeyDown, which is the same argument the
                // touch long click passes, unlike the held centre key.
                Key.Menu -> {
                    if (event.type == KeyEventType.KeyDown) {
                        onLongPress(false)
                    }
                    true
                }
                else -> if (event.type == KeyEventType.KeyDown) {
                    // The key is first passed through `mirrorHorizontalForRtl` with the current
                    // direction. Left is always consumed, while right, up and down return their
                    // callback's result. With the default callbacks that result is false, so the
                    // key goes on to normal focus handling.
                    when (mirrorHorizontalForRtl(event.key, isRtl)) {
                        Key.DirectionLeft -> {
                            onMoveLeft()
                            true
                        }
                        Key.DirectionRight -> onMoveRight()
                        Key.DirectionUp -> onMoveUp()
                        Key.DirectionDown -> onMoveDown()
                        else -> false
                    }
                } else {
                    // The KeyUp of every other key is left unconsumed.
                    false
                }
            }
        }
        .combinedClickable(
            onClick = onClick,
            onLongClick = { onLongPress(false) }
        )

    Row(
        rowModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without the indicator, a 10dp spacer takes the place of both the indicator slot and the
        // number column.
        if (showActiveIndicator) {
            // Leading indicator slot on the left edge
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(LiveDims.activeIndicator)
            )

            // Number column - mono, fixed width
            Box(
                Modifier
                    .width(32.dp)
                    .padding(start = 8.dp, end = 4.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = channel.number.toString(),
                    style = LiveType.numberMono.copy(color = fgDim)
                )
            }
        } else {
            Spacer(Modifier.width(10.dp))
        }

        // Channel logo.
        ChannelLogo(channel = channel, size = 24.dp)
        Spacer(Modifier.width(6.dp))

        // Name line (marquee when selected, ellipsized otherwise) with the
        // favourite and catch-up icons, and the current programme's progress below.
        Column(
            Modifier
                .weight(1f)
                .clipToBounds(),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // `weight(1f, fill = false)` lets a long name shrink to leave room for the icons
                // without stretching short names. While selected the name scrolls endlessly after
                // a 1s delay, and otherwise it is cut with an ellipsis.
                Text(
                    text = channel.name,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .then(
                            if (isSelected) Modifier.basicMarquee(
                                iterations = Int.MAX_VALUE,
                                initialDelayMillis = 1000
                            ) else Modifier
                        ),
                    style = LiveType.cellTitle.copy(
                        color = fgPrimary,
                        fontSize = 11.sp,
                        lineHeight = 13.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (isFavorite) {
                    Spacer(Modifier.width(4.dp))
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = fgPrimary
                    )
                }
                // Catchup-capable indicator. Only shown when the channel has
                // archive days and the row is at least 48dp tall.
                if (channel.catchupDays > 0 && rowHeight >= 48.dp) {
                    Spacer(Modifier.width(4.dp))
                    // Unlike the star, this icon has a content description.
                    Icon(
                        imageVector = Icons.Filled.History,
                        contentDescription = stringResource(
                            com.zenvaria.tv.R.string.live_cd_catchup_available
                        ),
                        modifier = Modifier.size(11.dp),
                        tint = if (isSelected) Color.Black
                        else liveAccent().copy(alpha = 0.8f)
                    )
                }
            }
            // The bar needs both a non-null progress and a row of at least 48dp, the same height
            // rule used by the catch-up icon and the badge column.
            if (progress != null && rowHeight >= 48.dp) {
                // Inline progress bar for the current programme.
                androidx.compose.material3.LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.width(80.dp).height(2.dp),
                    color = if (isSelected) Color.Black else liveAccent(),
                    trackColor = LiveColors.divider
                )
            }
        }

        // Below 48dp the badge column is dropped completely, and the right edge shows either a bar
        // glyph or a spacer.
        if (rowHeight >= 48.dp) {
            // Badge column: Quality stacked above Language.
            Column(
                modifier = Modifier.padding(end = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End
            ) {
                // Quality HD with 2 sources formats the variants string with "HD" and 2, while
                // quality HD with 1 source shows only "HD". Quality UNKNOWN with 3 sources shows
                // the sources string with 3, and UNKNOWN with 1 source shows no top badge.
                if (quality != Quality.UNKNOWN) {
                    val qualityText = if (sourceCount > 1) {
                        stringResource(
                            R.string.live_label_quality_variants,
                            quality.label,
                            sourceCount
                        )
                    } else {
                        quality.label
                    }
                    SmallPillBadge(text = qualityText, isSelected = isSelected)
                } else if (sourceCount > 1) {
                    SmallPillBadge(
                        text = stringResource(R.string.live_label_sources, sourceCount),
                        isSelected = isSelected
                    )
                }
                val langLabel = channel.lang
                // The language badge is always drawn, whatever the value of `lang`.
                SmallPillBadge(text = langLabel, isSelected = isSelected)
            }
        } else {
            if (isFocused) {
                Row(
                    modifier = Modifier.width(18.dp).height(16.dp).padding(end = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The glyph is three 2dp bars of 7, 12 and 9dp, bottom-aligned. Three bars and
                    // two 2dp gaps take 10dp, which fits in the 13dp left of the 18dp slot after
                    // its 5dp end padding.
                    listOf(7, 12, 9).forEach { barHeight ->
                        Box(
                            Modifier
                                .width(2.dp)
                                .height(barHeight.dp)
                                .background(if (isSelected) Color.Black else liveAccent()),
                        )
                    }
                }
            } else {
                // Unfocused short rows keep only a 6dp end gap.
                Spacer(Modifier.width(6.dp))
            }
        }
    }
}

/**
 * The badge text is upper-cased. On a selected, white row the pill gets a faint black tint and
 * black text, and otherwise it uses the panel colour with dim text.
 */
@Composable
private fun SmallPillBadge(text: String, isSelected: Boolean) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(if (isSelected) Color.Black.copy(alpha = 0.08f) else LiveColors.panel)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text.uppercase(),
            style = LiveType.badge.copy(color = if (isSelected) Color.Black else LiveColors.fgDim),
        )
    }
}
