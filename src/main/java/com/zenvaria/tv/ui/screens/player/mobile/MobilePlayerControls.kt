/*
 * Builds the phone player's control layers: the top bar, the centre play row and the bottom seek
 * section, plus small helpers that read and write Compose state. The seek bar does not seek by
 * itself. It turns a tap or a horizontal drag into a fraction of its width and hands that to
 * callbacks, and the caller turns the fraction into a drag position. commitSeek later seeks to
 * that position once the gesture ends. While scrubbing, the bar and the preview follow
 * dragPositionMs instead of the playing position.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.screens.player.preview.ReadySeekPreview
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame

/** The top row of the phone controls: back, the overlay, lock, picture in picture and settings. */
@Composable
fun MobilePlayerTopBar(
    onBack: () -> Unit,
    onOpenOverlay: () -> Unit,
    onLockClick: () -> Unit,
    onPipClick: () -> Unit,
    onOpenSettings: () -> Unit,
    isLocked: Boolean,
    isPipAvailable: Boolean,
    isLandscape: Boolean,
    horizontalInset: Dp,
    topInset: Dp,
    modifier: Modifier = Modifier,
) {
    // The insets keep the buttons clear of the system bars and cutouts. Landscape gets wider
    // spacing between the buttons.
    Row(
        modifier
            .fillMaxWidth()
            .padding(start = horizontalInset, end = horizontalInset, top = topInset),
        horizontalArrangement = Arrangement.spacedBy(if (isLandscape) 12.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MobileIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Back", onBack, Modifier, 20.dp)
        // This weighted empty box takes all the spare width, so back sits at the left and every
        // other button is pushed to the right edge.
        Box(Modifier.weight(1f))
        MobileIconButton(Icons.Default.Subtitles, "Tracks", onOpenOverlay, Modifier, 20.dp)
        if (isPipAvailable) {
            MobileIconButton(Icons.Default.PictureInPictureAlt, "Picture in picture", onPipClick, Modifier, 20.dp)
        }
        // While the controls are locked, this row offers no lock button.
        if (!isLocked) {
            MobileIconButton(Icons.Default.Lock, "Lock", onLockClick, Modifier, 20.dp)
        }
        MobileIconButton(Icons.Default.Settings, "More settings", onOpenSettings, Modifier, 20.dp)
    }
}

/** Rewind 10 s, play/pause (a spinner while buffering) and forward 10 s, in the middle. */
@JvmName("mobileControlsBar")
@Composable
fun MobilePlayerCenterControls(
    isPlaying: Boolean,
    isBuffering: Boolean,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onTogglePlayback: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MobileIconButton(Icons.Default.Replay10, "Rewind 10 seconds", onSeekBack, Modifier, 28.dp)
        // While buffering, the spinner replaces play/pause entirely, so the toggle cannot be
        // pressed until buffering ends.
        if (isBuffering) {
            CircularProgressIndicator(Modifier.size(48.dp), color = MobilePlayerTokens.inkPrimary, strokeWidth = 3.dp)
        } else {
            MobileIconButton(
                if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                if (isPlaying) "Pause" else "Play",
                onTogglePlayback,
                Modifier,
                36.dp,
            )
        }
        MobileIconButton(Icons.Default.Forward10, "Forward 10 seconds", onSeekForward, Modifier, 28.dp)
    }
}

/**
 * The seek bar with its times and the row of track, source, subtitle, speed and aspect entries.
 * A tap or drag on the bar reports the fraction of the width; the seek is committed on release.
 */
@Composable
fun MobilePlayerBottomSection(
    positionText: String,
    durationText: String,
    positionMs: Long,
    durationMs: Long,
    bufferedPositionMs: Long,
    isScrubbing: Boolean,
    dragPositionMs: Long,
    sourceLabel: String,
    streamInfoText: String,
    seekPreviewAspect: Float,
    hasNextEpisode: Boolean,
    areControlsVisible: Boolean,
    seekPreviewFrame: SeekPreviewFrame?,
    onOpenAudioTracks: () -> Unit,
    onOpenSources: () -> Unit,
    onOpenSubtitleTracks: () -> Unit,
    onOpenSpeedSelector: () -> Unit,
    onOpenAspectSelector: () -> Unit,
    onSeekBarTap: (Float) -> Unit,
    onSeekBarDrag: (Float) -> Unit,
    onSeekFinished: () -> Unit,
    onSeekCancelled: () -> Unit,
    horizontalInset: Dp,
    bottomInset: Dp,
    modifier: Modifier = Modifier,
) {
    // While scrubbing, the bar shows the dragged position. That keeps the bar from snapping back
    // to the playing position before the seek is committed.
    val shownPosition = if (isScrubbing) dragPositionMs else positionMs
    // An unknown or zero duration gives 0 instead of dividing by zero. Otherwise the value is
    // clamped, so 30_000 of 120_000 gives 0.25, and a position past the end gives 1.
    val fraction = if (durationMs > 0L) (shownPosition.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    // The buffered fraction follows the same rules as the played one and is drawn beneath it.
    val bufferedFraction = if (durationMs > 0L) (bufferedPositionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    Column(
        modifier
            .fillMaxWidth()
            .padding(start = horizontalInset, end = horizontalInset, bottom = bottomInset),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The preview is 160 dp wide, and its height comes from the aspect ratio, which is floored
        // at 0.1 so a zero or negative aspect cannot make it huge. An aspect of 16/9 gives a
        // height of 90 dp. It shows only while scrubbing with the controls visible.
        ReadySeekPreview(
            frame = seekPreviewFrame,
            positionMs = dragPositionMs,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .width(160.dp)
                .height((160f / seekPreviewAspect.coerceAtLeast(0.1f)).dp),
            visible = isScrubbing && areControlsVisible,
        )
        // The source label takes the spare width and is cut to one line, which keeps the stream
        // info at the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(sourceLabel, color = MobilePlayerTokens.inkSecondary, fontSize = 12.sp, maxLines = 1, modifier = Modifier.weight(1f))
            Text(streamInfoText, color = MobilePlayerTokens.inkTertiary, fontSize = 11.sp, maxLines = 1)
        }
        // Taps and drags get separate pointerInput blocks, each keyed on durationMs, so both
        // gesture detectors restart when the duration changes.
        Box(
            Modifier
                .fillMaxWidth()
                .height(24.dp)
                .pointerInput(durationMs) {
                    // A tap reports where it landed as a fraction of the bar's width, then commits
                    // straight away, with no drag in between.
                    detectTapGestures { offset ->
                        onSeekBarTap(offset.x / size.width)
                        onSeekFinished()
                    }
                }
                .pointerInput(durationMs) {
                    // The end of a drag commits the seek. A cancelled drag only reports
                    // onSeekCancelled and does not commit.
                    detectHorizontalDragGestures(
                        onDragEnd = onSeekFinished,
                        onDragCancel = onSeekCancelled,
                    ) { change, _ ->
                        change.consume()
                        // The position is divided by the bar's width and not clamped here. A
                        // finger that slides past either edge gives values below 0 or above 1.
                        onSeekBarDrag(change.position.x / size.width)
                    }
                },
            contentAlignment = Alignment.CenterStart,
        ) {
            // The three boxes are stacked, and later ones draw on top: first the faint full-width
            // track, then the buffered part, then the played part.
            Box(Modifier.fillMaxWidth().height(3.dp).clip(MobilePlayerTokens.shapePill).background(Color(0x33FFFFFF)))
            Box(Modifier.fillMaxWidth(bufferedFraction).height(3.dp).clip(MobilePlayerTokens.shapePill).background(Color(0x66FFFFFF)))
            Box(Modifier.fillMaxWidth(fraction).height(3.dp).clip(MobilePlayerTokens.shapePill).background(MobilePlayerTokens.inkPrimary))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The time label takes the spare width, which pushes the entry buttons to the right.
            Text("$positionText / $durationText", color = MobilePlayerTokens.inkPrimary, fontSize = 12.sp, modifier = Modifier.weight(1f))
            BottomEntry("Audio", onOpenAudioTracks)
            BottomEntry("Subtitles", onOpenSubtitleTracks)
            BottomEntry("Sources", onOpenSources)
            BottomEntry("Speed", onOpenSpeedSelector)
            MobileIconButton(Icons.Default.AspectRatio, "Aspect ratio", onOpenAspectSelector, Modifier, 18.dp)
        }
    }
}

@Composable
private fun BottomEntry(label: String, onClick: () -> Unit) {
    Text(
        label,
        color = MobilePlayerTokens.inkPrimary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** Keeps the controls' measured height, which the subtitles clear. */
@JvmName("onControlsSizeChanged")
fun onControlsSizeChanged(controlsHeightPx: MutableIntState, size: IntSize?): Any {
    // The size must be non-null; a null size throws a NullPointerException here. The height is
    // stored in pixels.
    controlsHeightPx.intValue = size!!.height
    return Unit
}

/**
 * Ends a scrub: seeks to the dragged position once, ends scrubbing and clears the preview. A
 * commit without a scrub does nothing.
 */
fun commitSeek(
    onSeekTo: (Long) -> Unit,
    onSeekPreview: ((Long?) -> Unit)?,
    isScrubDragging: MutableState<Boolean>,
    dragPositionMs: MutableLongState,
) {
    // Without a scrub in progress this returns at once, so a second commit for the same gesture
    // does not seek again.
    if (!isScrubDragging.value) return
    // The seek goes out before the scrub flag is cleared, and the preview is cleared last by
    // passing null.
    onSeekTo(readSeek(dragPositionMs))
    isScrubDragging.value = false
    onSeekPreview?.invoke(null)
}

fun writeFraction(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

/**
 * The value read is the one current in the snapshot that calls it. commitSeek reads the final drag
 * position through this.
 */
fun readSeek(state: MutableLongState): Long = state.longValue

fun writeSeek(state: MutableLongState, value: Long) {
    state.longValue = value
}
