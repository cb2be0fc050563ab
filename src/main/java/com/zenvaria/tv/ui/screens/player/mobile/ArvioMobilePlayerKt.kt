/*
 * Drives the mobile player's overlay: a composable draws a top-to-bottom gradient over the video
 * and places a top bar, centre playback controls and a bottom seek section. It hands each of them
 * remembered callbacks that write to shared MutableState flags. The seven panel flags (sources,
 * audio, subtitles, speed, aspect, settings, next-episode picker) are opened one at a time: each
 * open helper clears all seven through closeAllPanels and then raises its own. Seek gestures share
 * isScrubDragging and dragPositionMs and end in commitSeek or seekCancel. A separate helper splits
 * a volume gesture fraction into system stream volume plus a software boost in decibels.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.media.AudioManager
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import kotlin.math.roundToInt

/**
 * Clears all seven panel flags and leaves overlayRequested and availableSources untouched. Every
 * open helper calls it first, so after any of them runs at most one panel flag is true.
 */
internal fun closeAllPanels(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
) {
    writeFlag(showSources, value = false)
    writeFlag(showAudioTracks, value = false)
    writeFlag(showSubtitleTracks, value = false)
    writeFlag(showSpeedSelector, value = false)
    writeFlag(showAspectSelector, value = false)
    writeFlag(showSettings, value = false)
    writeFlag(showNextEpisodePicker, value = false)
    return
}

/**
 * Lays the full-screen overlay and builds the callbacks for its three regions. The panel and seek
 * callbacks close over the state holders passed in, so a panel opened here is rendered by
 * whichever caller reads those same flags. The Box fills the screen, and its three children align
 * themselves top, centre and bottom.
 */
@Composable
private fun playerOverlayContent(
    onBack: () -> Unit,
    onLockClick: () -> Unit,
    onPipClick: () -> Unit,
    isLocked: Boolean,
    isPipAvailable: Boolean,
    isLandscape: Boolean,
    horizontalInset: Dp,
    topInset: Dp,
    isPlaying: Boolean,
    isBuffering: Boolean,
    onSeekBack: () -> Unit,
    onSeekForward: () -> Unit,
    onTogglePlayback: () -> Unit,
    positionText: String,
    durationText: String,
    positionMs: Long,
    durationMs: Long,
    bufferedPositionMs: Long,
    sourceLabel: String,
    streamInfoText: String,
    seekPreviewAspect: Float,
    uiState: PlayerUiState,
    areControlsVisible: Boolean,
    seekPreviewFrame: SeekPreviewFrame?,
    onSeekPreview: ((Long?) -> Unit)?,
    onSeekTo: (Long) -> Unit,
    bottomInset: Dp,
    overlayRequested: MutableState<Boolean>,
    availableSources: MutableState<Boolean>,
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>,
    isScrubDragging: MutableState<Boolean>,
    dragPositionMs: MutableLongState,
    tracksRoute: MutableState<String>,
    settingsRoute: MutableState<String>,
    scope: AnimatedVisibilityScope
): Unit {
    // The gradient is darkest at the top (alpha 0.6) and bottom (alpha 0.8). It is fully
    // transparent between 44% and 56% of the height, so the middle of the picture behind the
    // centre controls stays uncovered.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    0.0f to Color.Black.copy(alpha = 0.6f),
                    0.24f to Color.Black.copy(alpha = 0.24f),
                    0.44f to Color.Transparent,
                    0.56f to Color.Transparent,
                    0.76f to Color.Black.copy(alpha = 0.38f),
                    1.0f to Color.Black.copy(alpha = 0.8f)
                )
            )
    ) {
        // The panel callbacks use remember without keys. Each lambda is built once for the life of
        // this composition and keeps the state holders it captured on first composition. Invoking
        // it later still writes to those same holders.
        val onOpenOverlay = remember {
            {
                openOverlay(
                    overlayRequested,
                    availableSources,
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker
                )
            }
        }
        val onOpenSettings = remember {
            {
                openSettings(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker
                )
            }
        }
        // The top bar receives both onOpenOverlay and onOpenSettings. The first also raises
        // overlayRequested and clears availableSources, while the second only switches panels.
        MobilePlayerTopBar(
            onBack,
            onOpenOverlay,
            onLockClick,
            onPipClick,
            onOpenSettings,
            isLocked,
            isPipAvailable,
            isLandscape,
            horizontalInset,
            topInset,
            Modifier.align(Alignment.TopCenter)
        )
        MobilePlayerCenterControls(
            isPlaying,
            isBuffering,
            onSeekBack,
            onSeekForward,
            onTogglePlayback,
            Modifier.align(Alignment.Center)
        )
        // These values are read during composition, so the bottom section recomposes whenever the
        // drag flag or the drag position changes.
        val isScrubbing = readFlag(isScrubDragging)
        val dragPosition = readSeek(dragPositionMs)
        // Any non-empty seasonEpisodes list counts as having a next episode. An empty list hides
        // that option, and no check is made on which episode is playing.
        val hasNextEpisode = uiState.seasonEpisodes.isNotEmpty()
        val onOpenAudioTracks = remember {
            {
                openAudioTracks(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker
                )
            }
        }
        val onOpenSources = remember {
            {
                openSources(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker
                )
            }
        }
        val onOpenSubtitleTracks = remember {
            {
                openSubtitleTracks(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker,
                    tracksRoute
                )
            }
        }
        val onOpenSpeedSelector = remember {
            {
                openSpeedSelector(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker,
                    settingsRoute
                )
            }
        }
        val onOpenAspectSelector = remember {
            {
                openAspectSelector(
                    showSources,
                    showAudioTracks,
                    showSubtitleTracks,
                    showSpeedSelector,
                    showAspectSelector,
                    showSettings,
                    showNextEpisodePicker
                )
            }
        }
        // The tap and drag handlers are keyed on durationMs and onSeekPreview, so a new handler is
        // built when the duration or the preview callback changes. The two calls differ only in
        // their final argument, 0 here and 1 for drag.
        val onSeekBarTap = remember(durationMs, onSeekPreview) {
            unnamed.ArvioPlayerFloatLambda(durationMs, onSeekPreview, dragPositionMs, isScrubDragging, 0) as (Float) -> Unit
        }
        val onSeekBarDrag = remember(durationMs, onSeekPreview) {
            unnamed.ArvioPlayerFloatLambda(durationMs, onSeekPreview, dragPositionMs, isScrubDragging, 1) as (Float) -> Unit
        }
        // Keyed on both callbacks it forwards. isScrubDragging and dragPositionMs are captured
        // once and are read only when the gesture finishes.
        val onSeekFinished = remember(onSeekTo, onSeekPreview) {
            { commitSeek(onSeekTo, onSeekPreview, isScrubDragging, dragPositionMs) }
        }
        // Cancelling passes no position onward. It only ends the drag state and clears the
        // preview, unlike onSeekFinished, which also receives onSeekTo.
        val onSeekCancelled = remember(onSeekPreview) {
            { seekCancel(onSeekPreview, isScrubDragging) }
        }
        MobilePlayerBottomSection(
            positionText,
            durationText,
            positionMs,
            durationMs,
            bufferedPositionMs,
            isScrubbing,
            dragPosition,
            sourceLabel,
            streamInfoText,
            seekPreviewAspect,
            hasNextEpisode,
            areControlsVisible,
            seekPreviewFrame,
            onOpenAudioTracks,
            onOpenSources,
            onOpenSubtitleTracks,
            onOpenSpeedSelector,
            onOpenAspectSelector,
            onSeekBarTap,
            onSeekBarDrag,
            onSeekFinished,
            onSeekCancelled,
            horizontalInset,
            bottomInset,
            Modifier.align(Alignment.BottomCenter)
        )
    }
    return
}

/**
 * The four functions below accept a value and do nothing with it.
 */
private fun clickNoop(): Unit {
    return
}

private fun ignoreIndex(index: Int): Unit {
    return
}

private fun ignoreString(value: String): Unit {
    return
}

private fun ignoreFlag(flag: Boolean): Unit {
    return
}

/**
 * The accessors below read or write Compose snapshot state directly. A write invalidates any
 * composition that read the same holder.
 */
private fun writeText(state: MutableState<String>, value: String): Unit {
    state.value = value
    return
}

private fun readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlag(state: MutableState<Boolean>, value: Boolean): Unit {
    state.value = value
    return
}

private fun readLevel(state: MutableIntState): Int {
    return state.intValue
}

private fun writeLevel(state: MutableIntState, value: Int): Unit {
    state.intValue = value
    return
}

/**
 * Returns the lambda currently stored in the State rather than one captured earlier, so callers
 * invoke the latest action.
 */
private fun readAction(state: State<() -> Unit>): () -> Unit {
    return state.value
}

private fun closeSources(showSources: MutableState<Boolean>): Unit {
    writeFlag(showSources, value = false)
    return
}

private fun closeAudioTracks(showAudioTracks: MutableState<Boolean>): Unit {
    writeFlag(showAudioTracks, value = false)
    return
}

/**
 * Turns a gesture fraction into a volume level and a boost. Values from 0 to 1 set the system
 * stream volume. Values above 1 hold the stream at origVolume and add boost. volumeLevel is always
 * updated, even when audioManager is null and the system volume is left alone.
 */
private fun volumeChange(
    origVolume: Int,
    audioManager: AudioManager?,
    uiState: PlayerUiState,
    onSetVolumeBoost: (Int) -> Unit,
    volumeFraction: MutableFloatState,
    volumeResumeBase: MutableIntState,
    volumeLevel: MutableIntState,
    gesture: Float
): Unit {
    writeFraction(volumeFraction, gesture)
    // The counter goes up by one on every call, whichever branch is taken.
    writeLevel(volumeResumeBase, readLevel(state = volumeResumeBase) + 1)
    if (gesture <= 1.0f) {
        // Example: with origVolume 15 and a gesture of 0.5, 7.5 rounds to 8. A negative gesture is
        // clamped to 0. coerceIn throws if origVolume is negative.
        val level = (gesture * origVolume).roundToInt().coerceIn(0, origVolume)
        writeLevel(volumeLevel, level)
        audioManager?.setStreamVolume(3, level, 0)
        // Dropping back to or below full system volume clears any active boost, but only when one
        // was set.
        if (uiState.volumeBoostDb > 0) {
            onSetVolumeBoost.invoke(0)
        }
    } else {
        // Above full system volume the excess maps to a boost of up to 15 dB.
        writeLevel(volumeLevel, origVolume)
        audioManager?.setStreamVolume(3, origVolume, 0)
        // Example: a gesture of 1.4 gives 0.4 × 15 = 6 dB, and a gesture of 2.5 gives 22.5, which
        // rounds to 23 and is clamped to 15.
        val boostDb = ((gesture - 1.0f) * 15.0f).roundToInt().coerceIn(0, 15)
        // The callback fires only when the boost changes, so a drag that keeps the same dB value
        // does not repeat the call.
        if (boostDb != uiState.volumeBoostDb) {
            onSetVolumeBoost.invoke(boostDb)
        }
    }
    return
}

private fun closeSubtitleTracks(showSubtitleTracks: MutableState<Boolean>): Unit {
    writeFlag(showSubtitleTracks, value = false)
    return
}

/**
 * Clears availableSources and the speed selector, then shows the next-episode picker. The other
 * five panel flags are not touched here.
 */
private fun switchToNextEpisodePicker(
    availableSources: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    writeFlag(availableSources, value = false)
    writeFlag(showSpeedSelector, value = false)
    writeFlag(showNextEpisodePicker, value = true)
    return
}

private fun closeSpeedSelector(showSpeedSelector: MutableState<Boolean>): Unit {
    writeFlag(showSpeedSelector, value = false)
    return
}

private fun closeAspectSelector(showAspectSelector: MutableState<Boolean>): Unit {
    writeFlag(showAspectSelector, value = false)
    return
}

private fun closeSettings(showSettings: MutableState<Boolean>): Unit {
    writeFlag(showSettings, value = false)
    return
}

private fun closeNextEpisodePicker(showNextEpisodePicker: MutableState<Boolean>): Unit {
    writeFlag(showNextEpisodePicker, value = false)
    return
}

/**
 * Requests the overlay, clears availableSources and closes every panel. It is the one entry point
 * here that sets overlayRequested.
 */
private fun openOverlay(
    overlayRequested: MutableState<Boolean>,
    availableSources: MutableState<Boolean>,
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    writeFlag(overlayRequested, value = true)
    writeFlag(availableSources, value = false)
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    return
}

private fun openSettings(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    // The order matters because closeAllPanels also clears showSettings. Raising the flag first
    // would have it wiped at once. The other open helpers rely on the same close-then-open order.
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    writeFlag(showSettings, value = true)
    return
}

private fun openAudioTracks(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    writeFlag(showAudioTracks, value = true)
    return
}

private fun openSources(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    writeFlag(showSources, value = true)
    return
}

private fun openSubtitleTracks(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>,
    settingsRoute: MutableState<String>
): Unit {
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    // Writes "tracks" into the route state it receives. The overlay passes tracksRoute here,
    // despite the parameter's name.
    writeText(settingsRoute, value = "tracks")
    writeFlag(showSubtitleTracks, value = true)
    return
}

private fun openSpeedSelector(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>,
    settingsRoute: MutableState<String>
): Unit {
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    // Resets the settings route to "root" each time the speed selector is opened.
    writeText(settingsRoute, value = "root")
    writeFlag(showSpeedSelector, value = true)
    return
}

private fun openAspectSelector(
    showSources: MutableState<Boolean>,
    showAudioTracks: MutableState<Boolean>,
    showSubtitleTracks: MutableState<Boolean>,
    showSpeedSelector: MutableState<Boolean>,
    showAspectSelector: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    showNextEpisodePicker: MutableState<Boolean>
): Unit {
    closeAllPanels(
        showSources,
        showAudioTracks,
        showSubtitleTracks,
        showSpeedSelector,
        showAspectSelector,
        showSettings,
        showNextEpisodePicker
    )
    writeFlag(showAspectSelector, value = true)
    return
}

/**
 * Ends the scrub and sends null to the preview callback. The call is skipped when no preview
 * callback was supplied, and no seek position is committed.
 */
private fun seekCancel(
    onSeekPreview: ((Long?) -> Unit)?,
    isScrubDragging: MutableState<Boolean>
): Unit {
    writeFlag(isScrubDragging, value = false)
    onSeekPreview?.invoke(null)
    return
}
