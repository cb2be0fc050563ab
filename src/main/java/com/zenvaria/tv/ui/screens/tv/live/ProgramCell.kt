/*
 * Draws one programme slot of a live TV guide row as a Compose cell. The cell shows the title, an
 * optional badge, an optional synopsis and start time with duration, each depending on the cell's
 * size. ProgramCell chooses one of two paths from the device and layout: a canvas-drawn cell, or a
 * composed cell whose modifier chain handles focus, D-pad keys, taps and accessibility. Key
 * handling and focus are on only when interactive is true. Badge draws the small labels, and
 * placeAt places the content offset from the start edge.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import com.zenvaria.tv.util.LocalDeviceType

/**
 * Draws a rounded, filled label with a fixed 7.5sp font, so its size does not follow the cell's
 * title style.
 */
@Composable
fun Badge(
    text: String,
    textColor: Color,
    backgroundColor: Color
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(3.dp))
            .background(backgroundColor)
            .padding(horizontal = 4.dp, vertical = 0.5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            style = LiveType.badge.copy(
                color = textColor,
                fontSize = 7.5.sp,
                lineHeight = 9.sp
            )
        )
    }
}

/**
 * The caller supplies isFocused and isLive, while hasFocus tracks this cell's own input focus.
 * Each move callback returns whether it used the key, and a false result lets the event pass on to
 * parent handlers.
 */
@Composable
fun ProgramCell(
    program: IptvProgram,
    nowMillis: Long,
    cellWidth: Dp,
    isFocused: Boolean,
    isLive: Boolean,
    clickable: Boolean,
    interactive: Boolean = true,
    showTimes: Boolean = true,
    isSelected: Boolean = false,
    onClick: () -> Unit,
    onFocus: () -> Unit = {},
    onMoveLeft: () -> Boolean = { false },
    onMoveRight: () -> Boolean = { false },
    onMoveUp: () -> Boolean = { false },
    onMoveDown: () -> Boolean = { false },
    cellHeight: Dp = LiveDims.epgRowHeight,
    leadingWidth: () -> Int = { 0 },
    requester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    val touchDevice = LocalDeviceType.current.isTouchDevice
    // Non-interactive single-row cells on non-touch LTR layouts are drawn as one canvas.
    val useCanvas = if (!interactive && !touchDevice && cellHeight < 60.dp) {
        LocalLayoutDirection.current == LayoutDirection.Ltr
    } else {
        false
    }
    // On this path the cell returns before any state is remembered. Only the listed arguments
    // reach the canvas, so nowMillis, showTimes and requester have no effect, and no key or focus
    // handling is attached.
    if (useCanvas) {
        ChannelProgrammeCanvas(
            program,
            cellWidth,
            cellHeight,
            isFocused,
            isLive,
            isSelected,
            leadingWidth,
            onClick,
            modifier
        )
        return
    }

    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // pointerInput below is keyed on Unit and never restarts, so the tap handler reads onClick
    // through this state to always call the latest lambda.
    val currentOnClick by rememberUpdatedState(onClick)
    var hasFocus by remember { mutableStateOf(false) }

    val baseBg = if (isFocused) LiveColors.focusBg else LiveColors.panel
    // Real input focus overrides the caller's isFocused highlight and switches to white with black
    // text, which is why every foreground shade is chosen from hasFocus.
    val bg = if (hasFocus) Color.White else baseBg
    val fg = if (hasFocus) Color.Black else LiveColors.fg
    val fgDim = if (hasFocus) Color.Black.copy(alpha = 0.7f) else LiveColors.fgDim
    val fgMute = if (hasFocus) Color.Black.copy(alpha = 0.65f) else LiveColors.fgMute

    // Goes to 0.55 over 90 ms for a live cell that is neither focused nor selected, and back to 1
    // when it gains focus.
    val cellAlpha by animateFloatAsState(
        targetValue = if (isLive && !hasFocus && !isSelected) 0.55f else 1f,
        animationSpec = tween(90),
        label = "program-cell-alpha"
    )

    // Selected live cells skip the layer completely, so they always draw at full opacity whatever
    // cellAlpha holds.
    val dimModifier = if (isLive && !isSelected) {
        Modifier.graphicsLayer { alpha = cellAlpha }
    } else {
        Modifier
    }

    // Order in this chain matters. The outer 1dp padding comes before drawBehind, so the
    // background is inset and leaves gaps between neighbouring cells. onFocusChanged must sit
    // before focusable to see that node's focus state.
    Box(
        modifier = modifier
            .height(cellHeight)
            .width(cellWidth)
            .padding(horizontal = 1.dp, vertical = 1.dp)
            .then(dimModifier)
            .then(if (interactive && requester != null) Modifier.focusRequester(requester) else Modifier)
            .then(
                if (interactive) {
                    Modifier.onFocusChanged { focusState ->
                        hasFocus = focusState.hasFocus
                        if (focusState.hasFocus) {
                            onFocus()
                        }
                    }
                } else {
                    Modifier
                }
            )
            .drawBehind {
                drawRoundRect(
                    color = bg,
                    cornerRadius = CornerRadius(LiveDims.cellRadius.toPx())
                )
            }
            .then(if (interactive) Modifier.focusable() else Modifier)
            .then(
                if (interactive) {
                    // Only KeyDown is handled, so each press triggers a move or click once and not
                    // again on release.
                    Modifier.onKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                        // The key is first mapped by mirrorHorizontalForRtl with the layout
                        // direction, so the move callbacks get the mapped direction and not the
                        // raw key.
                        when (mirrorHorizontalForRtl(event.key, isRtl)) {
                            Key.DirectionLeft -> onMoveLeft()
                            Key.DirectionRight -> onMoveRight()
                            Key.DirectionUp -> onMoveUp()
                            Key.DirectionDown -> onMoveDown()
                            Key.DirectionCenter, Key.Enter -> {
                                onClick()
                                true
                            }
                            else -> false
                        }
                    }
                } else {
                    Modifier
                }
            )
            .then(
                if (!interactive && !touchDevice) {
                    // Non-interactive cells on non-touch devices get no tap detection. Every other
                    // case gets taps, including non-interactive cells on touch screens.
                    Modifier
                } else {
                    Modifier.pointerInput(Unit) {
                        detectTapGestures(onTap = { currentOnClick() })
                    }
                }
            )
            .clearAndSetSemantics {
                // The cell's child text semantics are replaced by title, start time and
                // description. listOfNotNull drops the description when it is null or blank.
                this[SemanticsProperties.Text] = listOfNotNull(
                    AnnotatedString(program.title),
                    AnnotatedString(formatClock(program.startUtcMillis)),
                    program.description?.takeIf { !it.isBlank() }?.let { AnnotatedString(it) }
                )
                // && binds tighter than ||, so the click action is exposed when the caller marks
                // the cell focused, or when it is both live and selected.
                if (isFocused || isLive && isSelected) {
                    this.onClick {
                        currentOnClick()
                        true
                    }
                }
            }
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        if (showTimes) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // Shift the content right by the width taken by the leading channel label.
                    .layout { measurable, constraints ->
                        val leading = leadingWidth().coerceIn(0, constraints.maxWidth)
                        val placeable = measurable.measure(
                            constraints.copy(
                                minWidth = (constraints.minWidth - leading).coerceAtLeast(0),
                                maxWidth = (constraints.maxWidth - leading).coerceAtLeast(0)
                            )
                        )
                        // The reported width adds the offset back, so the parent sees the full
                        // width and the content sits to the side of the leading area.
                        layout(placeable.width + leading, placeable.height, emptyMap(), unnamed.IntCaseFunction(leading, placeable, 2) as Placeable.PlacementScope.() -> Unit)
                    },
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The archive badge needs a live, selected cell at least 150dp wide. Narrower
                    // cells show only the title.
                    if (isLive && isSelected && cellWidth >= 150.dp) {
                        Badge(
                            stringResource(R.string.live_badge_archive),
                            fgDim,
                            if (hasFocus) Color.Black.copy(alpha = 0.08f) else LiveColors.panelRaised
                        )
                        Spacer(Modifier.size(6.dp))
                    } else if (!isLive) {
                        // Negative for programmes that have not started yet, so they fall outside
                        // the range below.
                        val sinceStart = nowMillis - program.startUtcMillis
                        // 86,400,000 ms is 24 hours. A programme that started 1 hour ago
                        // (3,600,000) and has already ended gets the badge, while one still airing
                        // at nowMillis does not.
                        if (sinceStart in 0L..86_400_000L && !program.isLive(nowMillis)) {
                            Badge(
                                stringResource(R.string.live_badge_new),
                                fgDim,
                                if (hasFocus) Color.Black.copy(alpha = 0.08f) else LiveColors.panelRaised
                            )
                            Spacer(Modifier.size(6.dp))
                        }
                    }
                    Text(
                        text = program.title,
                        modifier = Modifier.weight(1f),
                        style = LiveType.cellTitle.copy(
                            color = fg,
                            fontSize = 10.sp,
                            lineHeight = 12.sp
                        ),
                        maxLines = if (cellWidth < 120.dp) 2 else 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // A synopsis line appears only in tall, wide cells with a description that has
                // some text. Elsewhere the title and times take the height.
                if (cellHeight >= 60.dp && cellWidth >= 150.dp && !program.description.isNullOrBlank()) {
                    Text(
                        text = program.description,
                        style = LiveType.bodySynopsis.copy(
                            color = fgDim,
                            fontSize = 8.sp,
                            lineHeight = 10.sp
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                if (cellWidth >= 120.dp) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = formatClock(program.startUtcMillis),
                            style = LiveType.timeMono.copy(
                                color = fgMute,
                                fontSize = 8.sp,
                                lineHeight = 10.sp
                            )
                        )
                        // Integer division drops partial minutes, for example 5,400,000 ms gives
                        // 90. An end before the start is clamped to 0.
                        val durationMin =
                            ((program.endUtcMillis - program.startUtcMillis) / 60_000L).coerceAtLeast(0L)
                        // A zero result, from bad times or a slot under one minute, hides the
                        // duration label but keeps the start time.
                        if (durationMin > 0L) {
                            Text(
                                text = stringResource(R.string.live_label_duration_min, durationMin),
                                style = LiveType.timeMono.copy(
                                    color = fgMute,
                                    fontSize = 8.sp,
                                    lineHeight = 10.sp
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/** A cell's content placed [leading] px in from the start (unnamed.IntCaseFunction kind 2). */
fun placeAt(placeable: Placeable, leading: Int, scope: Placeable.PlacementScope): Any {
    // placeRelative counts x from the start edge, so in a right-to-left layout the leading offset
    // is applied from the right side.
    with(scope) { placeable.placeRelative(leading, 0) }
    return Unit
}
