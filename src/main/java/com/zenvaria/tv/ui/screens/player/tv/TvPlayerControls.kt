/*
 * Draws the on-screen TV player overlay: title and metadata with a clock at the top, then a row of
 * round control buttons and a seek bar at the bottom. The whole overlay fades in and out with
 * controlsVisible. The caller owns playback state and every FocusRequester. The buttons hand focus
 * to each other through explicit D-pad callbacks, so Left and Right cycle around the row and Down
 * always lands on the seek bar. The seek bar reports each step and commit back through onSeekStep
 * and onCommitSeek. It centres a thumbnail preview over the playhead, using its measured width,
 * which is kept in a MutableIntState.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.preview.ReadySeekPreview
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import com.zenvaria.tv.ui.skin.LocalAccentColorOverride
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import kotlin.math.roundToInt

/**
 * TV player overlay: metadata and clock on top, control buttons and seek bar at the bottom.
 */
@Composable
fun TvPlayerControls(
    controlsVisible: Boolean,
    uiState: PlayerUiState,
    isPlaying: Boolean,
    isBuffering: Boolean,
    positionMs: Long,
    durationMs: Long,
    progress: Float,
    isSeeking: Boolean,
    seekPositionMs: Long,
    clockFormat: String,
    aspectLabel: String,
    type: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?,
    accentColor: Color,
    seekPreviewFrame: SeekPreviewFrame? = null,
    formatTime: (Long) -> String,
    formatClockTime: (Long, String) -> String,
    // Focus requesters
    playPauseFocusRequester: FocusRequester,
    rewindFocusRequester: FocusRequester,
    forwardFocusRequester: FocusRequester,
    subtitleFocusRequester: FocusRequester,
    settingsFocusRequester: FocusRequester,
    sourcesFocusRequester: FocusRequester,
    aspectFocusRequester: FocusRequester,
    nextFocusRequester: FocusRequester,
    seekBarFocusRequester: FocusRequester,
    skipIntervalFocusRequester: FocusRequester,
    // Callbacks
    onTogglePlayPause: () -> Unit,
    onRewind: () -> Unit,
    onForward: () -> Unit,
    onCycleAspectRatio: () -> Unit,
    onShowSubtitlePicker: () -> Unit,
    onShowSubtitleSettings: () -> Unit,
    onShowSourcesPanel: () -> Unit,
    onSkipNext: () -> Unit,
    onSeekStep: (Long) -> Unit,
    onCommitSeek: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Fades in over 150 ms and out over 200 ms. AnimatedVisibility removes the content from
    // composition once the fade-out ends, so the buttons and seek bar stop existing while the
    // controls are hidden.
    AnimatedVisibility(
        visible = controlsVisible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(150)),
        exit = fadeOut(animationSpec = tween(200))
    ) {
        // Typography is read once here and shared by every text in the overlay.
        val typography = ZenvariaTypography
        // Both bands sit in one full-size Box. The top row's zIndex of 4 keeps it drawn above the
        // bottom band's gradient where the two overlap.
        Box(modifier = Modifier.fillMaxSize()) {
            // Top: metadata on the left, clock and end time on the right
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .padding(start = 28.dp, top = 30.dp, end = 48.dp)
                    .zIndex(4f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Buffering does not count as paused, so the metadata only switches to its larger
                // compact layout with a description when playback has truly stopped.
                val showVisuallyPausedState = !isPlaying && !isBuffering
                TvPlayerMetadataChrome(
                    state = uiState,
                    type = type,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    compact = showVisuallyPausedState,
                    accentColor = accentColor,
                    modifier = Modifier.weight(1f, fill = false)
                )
                // Right-hand column stacks the optional end time above the wall clock, both
                // aligned to the end edge.
                Column(horizontalAlignment = Alignment.End) {
                    // Both strings start empty, so on the first frame neither text has content
                    // until the effect below has run.
                    var clockText by remember { mutableStateOf("") }
                    var endsAt by remember { mutableStateOf("") }
                    // Recomputed whenever duration, position or clock format changes. The clock
                    // text is refreshed only by these key changes, not by a timer.
                    LaunchedEffect(durationMs, positionMs, clockFormat) {
                        val now = System.currentTimeMillis()
                        clockText = formatClockTime(now, clockFormat)
                        endsAt = if (durationMs > 0L) {
                            // End time is now plus the remaining time, clamped at zero so a
                            // position past the duration gives "now". For example, a 3 600 000 ms
                            // duration at position 600 000 ms gives now + 3 000 000 ms, which is
                            // 50 minutes ahead.
                            formatClockTime(now + (durationMs - positionMs).coerceAtLeast(0L), clockFormat)
                        } else {
                            ""
                        }
                    }
                    // An unknown duration (0 or less) leaves endsAt empty, which hides the "ends
                    // at" line entirely.
                    if (endsAt.isNotBlank()) {
                        Text(
                            text = stringResource(R.string.ends_at) + " " + endsAt,
                            modifier = Modifier.padding(bottom = 2.dp),
                            style = typography.label.copy(fontSize = 13.sp),
                            color = Color.White.copy(alpha = 0.55f),
                            maxLines = 1
                        )
                    }
                    // The clock is always shown, even while clockText is still the initial empty
                    // string.
                    Text(
                        text = clockText,
                        style = typography.label.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
                        color = Color.White.copy(alpha = 0.9f),
                        maxLines = 1
                    )
                }
            }

            // Bottom: Controls + Progress bar
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.3f to Color.Black.copy(alpha = 0.2f),
                            1f to Color.Black.copy(alpha = 0.7f)
                        )
                    )
                    .padding(horizontal = 48.dp)
                    .padding(top = 24.dp, bottom = 24.dp)
            ) {
                // The button row. Sizes and gaps are fixed here so that the three groups (subtitle
                // tools, transport, aspect/next) line up.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Small buttons are 40 dp with 20 dp icons. They are used for the subtitle,
                    // settings, sources, aspect and next buttons.
                    val smallButtonSize = 40.dp
                    val smallIconSize = 20.dp
                    // Rewind and forward are one size step up, at 46 dp.
                    val seekButtonSize = 46.dp
                    val seekIconSize = 24.dp
                    // Play/pause is the largest, at 56 dp, to mark it as the central control.
                    val playButtonSize = 56.dp
                    val playIconSize = 32.dp
                    // buttonGap separates buttons inside a group. The wider groupGap separates the
                    // three groups.
                    val buttonGap = 12.dp
                    val groupGap = 20.dp

                    // First button in the row. Its Left handler must point at whichever button is
                    // last, which depends on whether the next-episode button exists.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.ClosedCaption,
                        contentDescription = stringResource(R.string.subtitles) + " / " + stringResource(
                            R.string.audio
                        ),
                        focusRequester = subtitleFocusRequester,
                        size = smallButtonSize,
                        iconSize = smallIconSize,
                        onClick = onShowSubtitlePicker,
                        onDpadLeft = {
                            // Wrap around to the last button of the row
                            if (type == MediaType.TV) {
                                // For TV episodes the next-episode button is the rightmost, so
                                // Left wraps to it.
                                nextFocusRequester.requestFocus()
                            } else {
                                // Without a next-episode button, aspect is the last button, so
                                // Left wraps to aspect instead.
                                aspectFocusRequester.requestFocus()
                            }
                        },
                        onDpadRight = { settingsFocusRequester.requestFocus() },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // Every gap between buttons must stay in step with the Left/Right links below,
                    // which hard-code each button's neighbours.
                    Spacer(modifier = Modifier.width(buttonGap))
                    // Settings sits between subtitles and sources in the Left/Right chain.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.Tune,
                        contentDescription = stringResource(R.string.subtitle_settings_title),
                        focusRequester = settingsFocusRequester,
                        size = smallButtonSize,
                        iconSize = smallIconSize,
                        onClick = onShowSubtitleSettings,
                        onDpadLeft = { subtitleFocusRequester.requestFocus() },
                        onDpadRight = { sourcesFocusRequester.requestFocus() },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // Gap inside the subtitle-tools group.
                    Spacer(modifier = Modifier.width(buttonGap))
                    // Sources is the last of the subtitle-tools group. Right jumps across the
                    // group gap to rewind.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.Folder,
                        contentDescription = stringResource(R.string.sources),
                        focusRequester = sourcesFocusRequester,
                        size = smallButtonSize,
                        iconSize = smallIconSize,
                        onClick = onShowSourcesPanel,
                        onDpadLeft = { settingsFocusRequester.requestFocus() },
                        onDpadRight = { rewindFocusRequester.requestFocus() },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // A wider gap marks the start of the transport group.
                    Spacer(modifier = Modifier.width(groupGap))
                    // Rewind links left to sources and right to play/pause.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.Replay10,
                        contentDescription = stringResource(R.string.player_cd_rewind),
                        focusRequester = rewindFocusRequester,
                        size = seekButtonSize,
                        iconSize = seekIconSize,
                        onClick = onRewind,
                        onDpadLeft = { sourcesFocusRequester.requestFocus() },
                        onDpadRight = { playPauseFocusRequester.requestFocus() },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // Gap between rewind and play/pause.
                    Spacer(modifier = Modifier.width(buttonGap))
                    // Icon and content description both follow isPlaying, so they show the action
                    // a press will take: pause while playing, play otherwise.
                    TvPlayerIconButton(
                        imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = stringResource(if (isPlaying) R.string.player_cd_pause else R.string.play),
                        focusRequester = playPauseFocusRequester,
                        size = playButtonSize,
                        iconSize = playIconSize,
                        onClick = onTogglePlayPause,
                        onDpadLeft = { rewindFocusRequester.requestFocus() },
                        onDpadRight = { forwardFocusRequester.requestFocus() },
                        onDpadUp = {
                            // Jump to the skip button only while it is shown
                            if (uiState.activeSkipInterval != null && !uiState.skipIntervalDismissed) {
                                // While no skip interval is active or it has been dismissed, Up
                                // does nothing and focus stays on play/pause, because the button
                                // consumes the key either way.
                                skipIntervalFocusRequester.requestFocus()
                            }
                        },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // Gap between play/pause and forward.
                    Spacer(modifier = Modifier.width(buttonGap))
                    // Forward is the last transport button. Right crosses the group gap to aspect.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.Forward10,
                        contentDescription = stringResource(R.string.player_cd_forward),
                        focusRequester = forwardFocusRequester,
                        size = seekButtonSize,
                        iconSize = seekIconSize,
                        onClick = onForward,
                        onDpadLeft = { playPauseFocusRequester.requestFocus() },
                        onDpadRight = { aspectFocusRequester.requestFocus() },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )
                    // A wider gap separates transport from the aspect/next group.
                    Spacer(modifier = Modifier.width(groupGap))
                    // The aspect label is formatted into the content description so the current
                    // mode is announced.
                    TvPlayerIconButton(
                        imageVector = Icons.Default.AspectRatio,
                        contentDescription = stringResource(R.string.player_cd_aspect, aspectLabel),
                        focusRequester = aspectFocusRequester,
                        size = smallButtonSize,
                        iconSize = smallIconSize,
                        onClick = onCycleAspectRatio,
                        onDpadLeft = { forwardFocusRequester.requestFocus() },
                        onDpadRight = {
                            if (type == MediaType.TV) {
                                // Right from aspect goes to next episode when it exists.
                                nextFocusRequester.requestFocus()
                            } else {
                                // Otherwise Right wraps back to the first button, which closes the
                                // ring.
                                subtitleFocusRequester.requestFocus()
                            }
                        },
                        onDpadDown = { seekBarFocusRequester.requestFocus() }
                    )

                    // The next-episode button only exists for TV, matching the wrap-around checks
                    // in the subtitle and aspect handlers.
                    if (type == MediaType.TV) {
                        // Gap before the optional next-episode button.
                        Spacer(modifier = Modifier.width(buttonGap))
                        // Next episode is last in the ring. Right wraps to subtitles.
                        TvPlayerIconButton(
                            imageVector = Icons.Default.SkipNext,
                            contentDescription = stringResource(R.string.next_episode),
                            focusRequester = nextFocusRequester,
                            size = smallButtonSize,
                            iconSize = smallIconSize,
                            onClick = onSkipNext,
                            onDpadLeft = { aspectFocusRequester.requestFocus() },
                            onDpadRight = { subtitleFocusRequester.requestFocus() },
                            onDpadDown = { seekBarFocusRequester.requestFocus() }
                        )
                    }
                }

                // Small gap between the button row and the seek row.
                Spacer(modifier = Modifier.height(6.dp))

                // Seek row: elapsed time, the focusable bar, then total duration.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While scrubbing, the elapsed label shows the pending seek position, so it
                    // moves with each step before anything is committed.
                    Text(
                        text = formatTime(if (isSeeking) seekPositionMs else positionMs),
                        modifier = Modifier.width(55.dp),
                        style = typography.label.copy(fontSize = 13.sp),
                        color = Color.White.copy(alpha = 0.9f),
                        maxLines = 1
                    )
                    // Drives bar thickness, colours, preview visibility and whether the key
                    // handler reacts at all.
                    var isSeekBarFocused by remember { mutableStateOf(false) }
                    // Holds the bar's measured width in pixels. It starts at 0 until the first
                    // size callback, and the preview offset uses it.
                    val seekBarWidthPxState = remember { mutableIntStateOf(0) }
                    // Delegated read of the same state, so reading seekBarWidthPx recomposes when
                    // the width changes.
                    var seekBarWidthPx by seekBarWidthPxState
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(20.dp)
                            .onSizeChanged(unnamed.IntStateCallback(seekBarWidthPxState, 27) as (IntSize) -> Unit)
                            .focusRequester(seekBarFocusRequester)
                            .onFocusChanged {
                                // Tracks focus locally. Buttons move focus here through
                                // seekBarFocusRequester on Down.
                                isSeekBarFocused = it.isFocused
                                // Leaving the bar while scrubbing applies the pending seek
                                if (!it.isFocused && isSeeking) {
                                    // Losing focus while a seek is pending commits it, so moving
                                    // away never leaves the playhead and the scrub position out of
                                    // step.
                                    onCommitSeek()
                                }
                            }
                            .focusable()
                            .onKeyEvent { event ->
                                if (!isSeekBarFocused || event.type != KeyEventType.KeyDown) {
                                    // Key-up events and keys arriving without focus are not
                                    // consumed, so only key-down presses act.
                                    return@onKeyEvent false
                                }
                                // Left and Right are consumed so focus cannot slide sideways off
                                // the bar. Down is not handled and falls through to default focus
                                // search.
                                when (event.key) {
                                    Key.DirectionLeft -> {
                                        // Sends only a direction, -1 or 1. The step size and the
                                        // seek position are decided by the caller.
                                        onSeekStep(-1L)
                                        true
                                    }
                                    // Right steps forward by one unit, in the same way Left steps
                                    // back.
                                    Key.DirectionRight -> {
                                        onSeekStep(1L)
                                        true
                                    }
                                    // Up returns to the play/pause button rather than whichever
                                    // control is geometrically closest.
                                    Key.DirectionUp -> {
                                        playPauseFocusRequester.requestFocus()
                                        true
                                    }
                                    // Center and Enter apply the pending seek without leaving the
                                    // bar.
                                    Key.DirectionCenter, Key.Enter -> {
                                        onCommitSeek()
                                        true
                                    }
                                    else -> false
                                }
                            }
                            .background(Color.Transparent),
                        contentAlignment = Alignment.Center
                    ) {
                        // The bar doubles from 4 dp to 8 dp while focused. The preview's vertical
                        // offset below depends on this height.
                        val barHeight = if (isSeekBarFocused) 8.dp else 4.dp
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(barHeight)
                                .background(
                                    Color.White.copy(alpha = if (isSeekBarFocused) 0.25f else 0.15f),
                                    RoundedCornerShape(3.dp)
                                )
                        )
                        // Progress is derived from milliseconds when the duration is known, and
                        // clamped to 0..1. For example, seeking at 30 000 ms of 120 000 ms gives
                        // 0.25, and a position beyond the duration gives 1.
                        val displayProgress = if (durationMs > 0L) {
                            ((if (isSeeking) seekPositionMs else positionMs).toFloat() / durationMs).coerceIn(0f, 1f)
                        } else {
                            // With no known duration, the caller's progress fraction is used as
                            // is.
                            progress
                        }
                        // Holds the filled part, left-aligned over the track at the same height.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(barHeight)
                                .align(Alignment.Center),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The fill's width is displayProgress as a fraction of the track, so 0
                            // draws nothing and 1 fills it. It is brighter when focused.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(displayProgress)
                                    .fillMaxHeight()
                                    .background(
                                        if (isSeekBarFocused) accentColor else accentColor.copy(alpha = 0.8f),
                                        RoundedCornerShape(3.dp)
                                    )
                            )
                        }

                        // Preview card sits above the bar, centred on the playhead and kept inside the bar's width
                        val previewWidth = 200.dp
                        // Keeps a 16:9 frame: 200 dp wide gives 112.5 dp high.
                        val previewHeight = previewWidth * 9f / 16f
                        // Density converts the dp sizes into the pixel units of the measured bar
                        // width.
                        val density = LocalDensity.current
                        // Preview width in pixels, comparable with seekBarWidthPx.
                        val previewWidthPx = with(density) { previewWidth.toPx() }
                        // Moves the preview up from the top of the 20 dp box. 10 dp is the bar's
                        // centre, half the bar height gives its top edge, and then a 4 dp gap and
                        // the preview height follow. For an unfocused 4 dp bar that is 10 - 2 - 4
                        // - 112.5 = -108.5 dp.
                        val previewOffsetY = with(density) {
                            (10.dp - barHeight / 2f - 4.dp - previewHeight).roundToPx()
                        }
                        // Before the first measurement the width is 0, so the preview sits at the
                        // left edge.
                        val previewOffsetX = if (seekBarWidthPx > 0) {
                            // Centres the card on the playhead. For a 1000 px bar and a 400 px
                            // card at 0.5 progress, that is 500 - 200 = 300.
                            val centered = displayProgress * seekBarWidthPx - previewWidthPx / 2f
                            // The rightmost allowed offset keeps the card inside the bar. It is 0
                            // if the card is wider than the bar.
                            val maxOffset = (seekBarWidthPx - previewWidthPx).coerceAtLeast(0f)
                            // Clamping pins the card to the ends. For example, at 0.1 progress the
                            // centred value is -100, which becomes 0, and at 0.95 it is 750, which
                            // becomes 600.
                            centered.coerceIn(0f, maxOffset).roundToInt()
                        } else {
                            0
                        }
                        // Shown only while scrubbing or focused, and only with a known duration.
                        // It is given the same position the elapsed label uses.
                        ReadySeekPreview(
                            frame = seekPreviewFrame,
                            positionMs = if (isSeeking) seekPositionMs else positionMs,
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .offset { IntOffset(previewOffsetX, previewOffsetY) }
                                .zIndex(12f)
                                .width(previewWidth),
                            visible = (isSeeking || isSeekBarFocused) && durationMs > 0L,
                            cornerRadius = 6.dp
                        )
                    }
                    // Space between the bar and the duration label.
                    Spacer(modifier = Modifier.width(8.dp))
                    // Total duration at lower opacity. The same formatter is used for both labels.
                    Text(
                        text = formatTime(durationMs),
                        modifier = Modifier.width(55.dp),
                        style = typography.label.copy(fontSize = 13.sp),
                        color = Color.White.copy(alpha = 0.5f),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * TV-specific icon button with focus indication.
 * - Transparent when not focused, accent background when focused
 * - Icon becomes black when focused for contrast
 * - D-pad navigation support
 */
@Composable
fun TvPlayerIconButton(
    imageVector: ImageVector,
    contentDescription: String,
    focusRequester: FocusRequester,
    size: Dp = 32.dp,
    iconSize: Dp = 22.dp,
    onClick: () -> Unit,
    onFocusChanged: (Boolean) -> Unit = {},
    onDpadLeft: () -> Unit = {},
    onDpadRight: () -> Unit = {},
    onDpadUp: () -> Unit = {},
    onDpadDown: () -> Unit = {}
) {
    // Focused buttons fill with the skin's accent override, or with white when none is provided.
    val accentColor = LocalAccentColorOverride.current ?: Color.White
    var isFocused by remember { mutableStateOf(false) }
    // The focused button grows to 115 % with the default animation, and shrinks back when it loses
    // focus.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.15f else 1f,
        label = "iconScale"
    )
    // Modifier order matters here. graphicsLayer comes before background, so the circle scales
    // together with the icon.
    Box(
        modifier = Modifier
            .size(size)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // Local focus state drives scale, background and icon tint. It is also forwarded
                // to the caller.
                isFocused = it.isFocused
                onFocusChanged(it.isFocused)
            }
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Only key-down events are handled, so each press fires a callback once.
                    return@onKeyEvent false
                }
                // All four directions are consumed even when the callback is the default no-op.
                // Default focus search therefore never runs, and an unset direction keeps focus
                // where it is.
                when (event.key) {
                    Key.DirectionLeft -> {
                        onDpadLeft()
                        true
                    }
                    Key.DirectionRight -> {
                        onDpadRight()
                        true
                    }
                    Key.DirectionUp -> {
                        onDpadUp()
                        true
                    }
                    Key.DirectionDown -> {
                        onDpadDown()
                        true
                    }
                    Key.DirectionCenter, Key.Enter -> {
                        // Center and Enter activate the button in the same way as a pointer click.
                        onClick()
                        true
                    }
                    else -> false
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() }
            .graphicsLayer {
                // Scale is applied on the draw layer, so the layout size stays fixed and
                // neighbouring buttons do not shift.
                scaleX = scale
                scaleY = scale
            }
            .background(
                color = if (isFocused) accentColor else Color.Transparent,
                shape = CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon turns black when focused so it stands out on the accent fill, and is white
        // otherwise.
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = if (isFocused) Color.Black else Color.White
        )
    }
}

/**
 * Shows the title block in two densities. Compact (the paused state from the overlay) is wider,
 * taller and adds up to three lines of description. The regular density is narrower and shows only
 * the title and meta line.
 */
@Composable
fun TvPlayerMetadataChrome(
    state: PlayerUiState,
    type: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?,
    compact: Boolean,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    val typography = ZenvariaTypography
    // For TV, a non-blank episode title takes the place of the show title. Otherwise, or when it
    // is null or blank, the main title is used.
    val heading = if (type == MediaType.TV && state.episodeTitle?.isNotBlank() == true) state.episodeTitle else state.title
    // Season/episode or release year, already joined into one line, or empty.
    val baseMeta = buildTvPlaybackBaseMetaLine(state = state, type = type, seasonNumber = seasonNumber, episodeNumber = episodeNumber)
    // A null overview becomes an empty string, so blank checks need no null handling.
    val description = state.overview?.trim().orEmpty()
    // The description appears only in compact mode and only when there is text.
    val showDescription = compact && description.isNotBlank()
    // Maximum width is 620 dp when compact and 520 dp otherwise. The inner column caps its own
    // width a little below this.
    Row(
        modifier = modifier
            .widthIn(max = if (compact) 620.dp else 520.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A thin vertical accent stripe to the left of the text. Its height is chosen to roughly
        // match the content.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .width(2.dp)
                .height(
                    when {
                        // Tallest case, at 138 dp, leaves room for the description lines.
                        compact && showDescription -> 138.dp
                        // Compact without a description uses 104 dp. The regular layout uses 86
                        // dp.
                        compact -> 104.dp
                        else -> 86.dp
                    }
                )
                .background(
                    accentColor.copy(
                        alpha = if (compact) 0.78f else 0.46f
                    )
                )
        )
        // Gap between the stripe and the text column.
        Spacer(modifier = Modifier.width(16.dp))
        // Spacing and width both grow slightly in compact mode.
        Column(
            verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.widthIn(max = if (compact) 560.dp else 470.dp)
        ) {
            // A logo, when present, replaces the large heading. The heading then follows below in
            // a smaller size.
            if (!state.logoUrl.isNullOrBlank()) {
                AsyncImage(
                    model = state.logoUrl,
                    contentDescription = state.title,
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.CenterStart,
                    modifier = Modifier
                        .width(230.dp)
                        .height(44.dp)
                )
            } else if (heading.isNotBlank()) {
                // Without a logo, the heading itself is the title at 18 sp.
                Text(
                    text = heading,
                    style = typography.sectionTitle.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The heading is shown under the logo at 16 sp, so the title text appears exactly once
            // in either branch.
            if (!state.logoUrl.isNullOrBlank() && heading.isNotBlank()) {
                Text(
                    text = heading,
                    style = typography.sectionTitle.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // An empty meta line, for example a movie with no year, is skipped rather than leaving
            // an empty row.
            if (baseMeta.isNotBlank()) {
                Text(
                    text = baseMeta,
                    style = typography.caption.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    color = TextPrimary.copy(alpha = 0.78f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The description is capped at three lines with an ellipsis.
            if (showDescription) {
                Text(
                    text = description,
                    style = typography.body.copy(fontSize = 13.sp),
                    color = TextPrimary.copy(alpha = 0.76f),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 540.dp)
                )
            }
        }
    }
}

/**
 * Composable only because it reads string resources. It returns plain text for the meta row.
 */
@Composable
private fun buildTvPlaybackBaseMetaLine(
    state: PlayerUiState,
    type: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?
): String {
    // Parts are collected and joined, so a missing value leaves no stray separator.
    val parts = mutableListOf<String>()
    // For TV, season and episode are each added only when non-null. With both null the result is
    // empty.
    if (type == MediaType.TV) {
        seasonNumber?.let { parts += stringResource(R.string.season, it) }
        episodeNumber?.let { parts += stringResource(R.string.episode, it) }
    } else {
        // Non-TV items show the release year, trimmed. A null or blank year adds nothing.
        state.releaseYear?.trim()?.takeIf { it.isNotBlank() }?.let(parts::add)
    }
    // Joins with " | ". For example, season 2 and episode 5 give the two formatted strings with
    // one separator, and a single part has none.
    return parts.joinToString(" | ")
}

/** Keeps the seek bar's measured width in pixels. */
// IntSize? keeps the boxed IntSize the glue passes (a plain IntSize parameter is a mangled long).
@JvmName("onControlsSizeChanged")
fun onControlsSizeChanged(seekBarWidthPx: MutableIntState, size: IntSize?): Any {
    // Stores the new width in pixels in the shared state. A null size throws here.
    seekBarWidthPx.intValue = size!!.width
    // Returns Unit typed as Any to satisfy the declared return type.
    return Unit
}
