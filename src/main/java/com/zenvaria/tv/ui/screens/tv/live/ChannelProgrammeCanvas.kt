/*
 * Draws one programme cell of the live-TV guide as a single Box. Its background, optional archive
 * badge, title and time range are painted on the canvas rather than composed as child text. Text
 * is laid out inside drawWithCache with a remembered measurer, so layouts are rebuilt only when
 * that cache is invalidated, and onDrawBehind just places the ready results. Cell width picks the
 * layout: below 120dp the title gets two lines and the time line is dropped, and below 150dp the
 * badge is dropped. Accessibility text and the click action are set by hand because drawn text
 * carries no semantics.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram

// ════════════════════════════════════════════════════════════════════
// CHANNEL PROGRAMME CELL — Canvas-drawn EPG grid cell
//
// A single Box whose content is drawn on the canvas:
//   * No composable allocation per visible cell
//   * Text layouts are measured once per cache invalidation
//     (rememberTextMeasurer + drawWithCache)
// ════════════════════════════════════════════════════════════════════

@Composable
fun ChannelProgrammeCanvas(
    program: IptvProgram,
    width: Dp,
    height: Dp,
    isPast: Boolean,
    hasArchive: Boolean,
    canArchive: Boolean,
    widthProvider: () -> Int,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // A cache of four covers the up to three layouts (badge, title, time) measured in one pass of
    // the draw cache.
    val textMeasurer = rememberTextMeasurer(cacheSize = 4)
    val startText = formatClock(program.startUtcMillis)
    // Whole minutes, truncated: 10:00 to 11:30 gives 5,400,000 ms / 60,000 = 90. An end before the
    // start gives 0 rather than a negative label.
    val durationMinutes = ((program.endUtcMillis - program.startUtcMillis) / 60_000L).coerceAtLeast(0L)
    val durationLabel = stringResource(R.string.live_label_duration_min, durationMinutes)
    // Cells under 150dp get no badge even when archive playback is allowed, which leaves the
    // narrow title its room.
    val archiveLabel = if (width < 150.dp) {
        null
    } else if (hasArchive && canArchive) {
        stringResource(R.string.live_badge_archive)
    } else {
        null
    }

    // Accessibility: title, start time and (non-blank) description
    Box(
        modifier = modifier
            .height(height)
            .width(width)
            .clearAndSetSemantics {
                // listOfNotNull drops the description when it is null or blank, so a screen reader
                // then hears only the title and start time.
                this[SemanticsProperties.Text] = listOfNotNull(
                    AnnotatedString(program.title),
                    AnnotatedString(startText),
                    program.description?.takeIf { it.isNotBlank() }?.let { AnnotatedString(it) }
                )
                // Only past programmes or ones with usable archive expose a click action. The
                // lambda returns true to report the action as handled.
                if (isPast || (hasArchive && canArchive)) {
                    onClick { onClick(); true }
                }
            }
            .drawWithCache {
                // Text starts 7dp after the offset from widthProvider. Because widthProvider is
                // read inside this block, a change in any Compose state it reads rebuilds the
                // cached layouts.
                val paddingPx = 7.dp.toPx()
                // Left edge of the text content, shifted by the provided offset
                val textLeftPx = widthProvider().toFloat() + paddingPx
                // At density 1, a 200px cell with offset 0 leaves 200 - 7 - 7 = 186px. The floor
                // of 1 keeps the width positive when the offset covers the whole cell.
                val titleMaxWidth = (
                    size.width - textLeftPx -
                    7.dp.toPx()
                    ).toInt().coerceAtLeast(1)
                // An archive that exists but can't be played dims the title to 55% alpha.
                val titleColor = if (hasArchive && !canArchive) LiveColors.fg.copy(alpha = 0.55f) else LiveColors.fg
                val tag = archiveLabel?.let {
                    textMeasurer.measure(
                        text = it,
                        style = LiveType.badge.copy(fontSize = 7.5.sp, lineHeight = 9.sp)
                    )
                }
                // Width of the archive badge plate and the space the title leaves for it
                val tagW: Float
                // The plate adds 4dp on each side of the badge text, and the title is pushed past
                // it by a further 6dp. At density 1, a 30px badge gives a 38px plate and a 44px
                // shift, so the title's 186px shrinks to 142px.
                val tagAnchored: Float
                if (tag != null) {
                    tagW = tag.size.width.toFloat() + 8.dp.toPx()
                    tagAnchored = tagW + 6.dp.toPx()
                } else {
                    tagW = 0f
                    tagAnchored = 0f
                }
                // Two lines are allowed only below 120dp, where the time line is dropped, so the
                // title takes that space.
                val titleResult = textMeasurer.measure(
                    text = program.title,
                    style = LiveType.cellTitle.copy(
                        color = titleColor,
                        fontSize = 10.sp,
                        lineHeight = 12.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (width < 120.dp) 2 else 1,
                    constraints = Constraints(maxWidth = (titleMaxWidth - tagAnchored).toInt().coerceAtLeast(1))
                )
                // The time range sits on its own line below the badge row, so it gets the full
                // text width with nothing subtracted for the badge.
                val timeResult = if (width >= 120.dp) {
                    textMeasurer.measure(
                        text = "$startText - ${formatClock(program.endUtcMillis)}",
                        style = LiveType.timeMono.copy(
                            color = LiveColors.fgDim,
                            fontSize = 8.sp,
                            lineHeight = 10.sp
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        constraints = Constraints(maxWidth = titleMaxWidth)
                    )
                } else {
                    null
                }

                onDrawBehind {
                    // The background is inset 1dp on every side so neighbouring cells show a gap.
                    // The zero floor stops negative sizes in cells under 2dp. Past programmes use
                    // the focus background colour.
                    drawRoundRect(
                        color = if (isPast) LiveColors.focusBg else LiveColors.panel,
                        topLeft = Offset(1.dp.toPx(), 1.dp.toPx()),
                        size = Size(
                            (size.width - 2.dp.toPx()).coerceAtLeast(0f),
                            (size.height - 2.dp.toPx()).coerceAtLeast(0f)
                        ),
                        cornerRadius = CornerRadius(LiveDims.cellRadius.toPx())
                    )

                    if (tag != null) {
                        drawRoundRect(
                            color = LiveColors.panelRaised,
                            topLeft = Offset(textLeftPx, 5.dp.toPx()),
                            size = Size(tagW, tag.size.height.toFloat() + 1.dp.toPx()),
                            cornerRadius = CornerRadius(3.dp.toPx())
                        )
                        // The text is drawn 4dp into the plate and half a dp lower, which centres
                        // it within the plate's extra 1dp of height.
                        drawText(
                            textLayoutResult = tag,
                            color = LiveColors.fgDim,
                            topLeft = Offset(textLeftPx + 4.dp.toPx(), 5.5.dp.toPx())
                        )
                    }

                    // Title anchors at top, time anchors at bottom. Canvas
                    // drawing is absolute, so offsets are computed from the
                    // measured result heights.
                    drawText(
                        textLayoutResult = titleResult,
                        topLeft = Offset(textLeftPx + tagAnchored, 5.dp.toPx())
                    )
                    if (timeResult != null) {
                        // The time is anchored at the bottom: its top is the cell height minus 5dp
                        // minus its own measured height.
                        val topLeft = Offset(
                            x = textLeftPx,
                            y = size.height - 5.dp.toPx() - timeResult.size.height.toFloat()
                        )
                        drawText(
                            textLayoutResult = timeResult,
                            topLeft = topLeft
                        )
                    }
                }
            }
    )
}
