/*
 * Renders the full-screen touch player for phones: a gesture surface, auto-hiding controls, skip
 * and up-next prompts, an error screen, and the sheets and drawers for episodes, sources, audio,
 * subtitles, speed and settings. ArvioMobilePlayer gets playback values and PlayerUiState from the
 * caller and reports every user action through callbacks. It keeps only short-lived UI state, such
 * as which panel is open, the lock, scrubbing, indicator timers and the brightness and volume
 * levels, and it keeps device stream volume, software boost and window brightness in step with
 * that state. Timed overlays follow one pattern: a counter is bumped, and a LaunchedEffect keyed
 * on it shows the overlay, waits and hides it, so repeated bumps extend the display. Below the
 * composable sit small state accessors and panel helpers, two volume listeners with their
 * registration, a vertical-swipe detector and window-brightness helpers.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.content.Context
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.common.PlayerSystemBarsEffect
import com.zenvaria.tv.ui.screens.player.localizedText
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import android.app.Activity
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.painterResource
import android.content.BroadcastReceiver
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Lays out the player in one root Box whose children stack by zIndex, from the swipe areas at the
 * bottom up to the subtitle reposition overlay. Nothing here starts or stops playback directly;
 * every action goes out through a callback. Optional callbacks default to no-ops. onSeek receives
 * each slider move as a preview, and onSeekTo commits the final position once the drag is
 * released.
 */
@Composable
fun ArvioMobilePlayer(
    uiState: PlayerUiState,
    isPlaying: Boolean,
    isLoading: Boolean,
    isPlayerReady: Boolean,
    currentPositionMs: Long,
    duration: Long,
    bufferedPosition: Long,
    audioTracks: List<AudioTrackInfo>,
    audioIndex: Int,
    speed: Float,
    aspectModeLabel: String,
    showPipButton: Boolean,
    showCastButton: Boolean,
    isCasting: Boolean,
    frame: SeekPreviewFrame? = null,
    onSeek: ((Long) -> Unit)? = null,
    onPlayPause: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onRewind10: () -> Unit,
    onForward10: () -> Unit,
    onCycleAspectRatio: () -> Unit,
    onAspectModeChange: (String) -> Unit,
    onEpisodeSelected: (Episode) -> Unit,
    onSourceSelected: (StreamSource) -> Unit,
    onAudioTrackSelected: (AudioTrackInfo) -> Unit,
    onSubtitleSelected: (Subtitle) -> Unit,
    onSpeedSelected: (Float) -> Unit,
    onSkipIntro: () -> Unit,
    onSkipOutro: () -> Unit,
    onPlayNext: () -> Unit,
    upNextEnabled: Boolean = false,
    onDismissUpNext: () -> Unit = {},
    onPipClick: () -> Unit,
    onCastClick: () -> Unit,
    onRetry: () -> Unit,
    onReloadStreams: () -> Unit,
    onAutoPlayNextChange: (Boolean) -> Unit,
    onAutoSkipIntroChange: (Boolean) -> Unit,
    onAutoSkipOutroChange: (Boolean) -> Unit,
    onAudioDelayChange: (Long) -> Unit,
    onAudioNormalizationChange: (Boolean) -> Unit,
    onVolumeBoostChange: (Int) -> Unit = {},
    onLiveAudioTranslate: () -> Unit = {},
    onFindBestSubtitleMatch: () -> Unit = {},
    onAiTranslateSubtitles: () -> Unit = {},
    subtitleDelayMs: Long = 0L,
    onSubtitleDelayChange: (Long) -> Unit,
    onSubtitleSizeChange: (Int) -> Unit,
    onSubtitleColorChange: (String) -> Unit,
    onSubtitleOffsetChange: (String) -> Unit,
    subtitleSize: Int = 100,
    subtitleVerticalOffset: Int = 2,
    subtitleBackgroundEnabled: Boolean = false,
    onSubtitleVerticalOffsetChange: (Int) -> Unit = {},
    onSubtitlePreloadChange: (Boolean) -> Unit = {},
    onFilterSubtitlesByLanguageChange: (Boolean) -> Unit = {},
    onRemoveHearingImpairedChange: (Boolean) -> Unit = {},
    onSubtitleStyleChange: (String) -> Unit = {},
    onSubtitleFontChange: (String) -> Unit = {},
    onSubtitleStylizedChange: (Boolean) -> Unit = {},
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The gesture detectors below are keyed on only a few values, so they read these State
    // wrappers to call the newest callbacks without restarting each time the caller passes a new
    // lambda.
    val latestRewind10 by rememberUpdatedState(onRewind10)
    val latestForward10 by rememberUpdatedState(onForward10)
    val currentPlayPause by rememberUpdatedState(onPlayPause)
    val latestCycleAspectRatio by rememberUpdatedState(onCycleAspectRatio)
    // Null when no Activity is found; every window call below goes through ?. for that case.
    val activity = remember(context) { context.findActivity() }
    // Null when the service is not an AudioManager; volume code then falls back to a maximum of 15
    // and a start volume of 10, and setStreamVolume is skipped.
    val audioManager = remember(context) { context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager }

    // Keeps the screen on while the player is composed. When the activity key changes, the old
    // onDispose clears the flag on the old window before the new window sets it.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Starts true so controls show on entry; the auto-hide effect turns them off 3.4 s into
    // playback.
    var showControls by remember { mutableStateOf(true) }
    var isLocked by remember { mutableStateOf(false) }
    var showLockAffordance by remember { mutableStateOf(false) }
    // Bumped on every tap or back press while locked; as a key of the affordance timer it restarts
    // the 2.2 s countdown, so the unlock button stays up after the latest touch.
    var lockAffordanceTrigger by remember { mutableIntStateOf(0) }
    // True while the seek slider is being dragged; it pauses auto-hide and makes the slider show
    // the drag value instead of the playback position.
    var isScrubbing by remember { mutableStateOf(false) }
    // Holds the slider's drag position in milliseconds while scrubbing; onValueChangeFinished
    // seeks to this value.
    val controlsHiddenUntil = remember { mutableLongStateOf(0L) }
    var showEpisodesDrawer by remember { mutableStateOf(false) }
    var showSourcesDrawer by remember { mutableStateOf(false) }
    var showAudioSheet by remember { mutableStateOf(false) }
    // Tab passed to the audio sheet; the audio label sets it back to tracks before opening the
    // sheet.
    var audioSheetTab by remember { mutableStateOf("tracks") }
    var showSubtitlesSheet by remember { mutableStateOf(false) }
    // Page passed to the subtitles sheet; the subtitle label sets it back to root before opening
    // the sheet.
    var subtitlesSheetPage by remember { mutableStateOf("root") }
    var showSpeedSheet by remember { mutableStateOf(false) }
    var showMoreSettingsSheet by remember { mutableStateOf(false) }
    // True while the subtitle position is being dragged. It hides the controls and the system bars
    // and is cleared by every close-all path and by the overlay's own done callback.
    var isRepositioningSubtitles by remember { mutableStateOf(false) }

    // Counts only the six sheet and drawer flags. Repositioning is separate, so the surface tap
    // handler checks it on its own.
    val anyPanelOpen = showEpisodesDrawer || showSourcesDrawer || showAudioSheet ||
        showSubtitlesSheet || showSpeedSheet || showMoreSettingsSheet

    // Back closes every sheet and drawer at once instead of one level at a time, and it also ends
    // subtitle repositioning.
    BackHandler(enabled = anyPanelOpen) {
        showEpisodesDrawer = false
        showSourcesDrawer = false
        showAudioSheet = false
        showSubtitlesSheet = false
        showSpeedSheet = false
        showMoreSettingsSheet = false
        isRepositioningSubtitles = false
    }
    // While locked, back only reveals the unlock affordance
    BackHandler(enabled = isLocked) {
        // Bumping the trigger as well as setting the flag restarts the 2.2 s hide timer even when
        // the button is already showing. This handler is registered after the panel handler, so
        // when both are enabled the dispatcher gives the back press to this one and the player
        // does not close.
        showLockAffordance = true
        lockAffordanceTrigger++
    }

    // The flag is true only while controls or a panel are shown, the screen is unlocked, no error
    // is present and subtitles are not being repositioned.
    PlayerSystemBarsEffect(
        activity,
        (showControls || anyPanelOpen) && !isLocked && uiState.error == null && !isRepositioningSubtitles,
    )

    // True until a stream URL is chosen and the player reports ready. The tap and swipe detectors
    // stand down while it holds, so gestures cannot act on a player that has not started.
    val isHeartbeatLoading = uiState.isLoading || uiState.selectedStreamUrl == null || !isPlayerReady

    // Auto-hide: any change of these keys cancels a pending hide and restarts the 3.4 s wait. The
    // wait starts only while playing, with no scrub, open panel or lock.
    LaunchedEffect(showControls, isPlaying, isScrubbing, anyPanelOpen, isLocked) {
        if (showControls && isPlaying && !isScrubbing && !anyPanelOpen && !isLocked) {
            delay(3_400)
            showControls = false
        }
    }
    // Hides the unlock affordance 2.2 s after the last trigger. Because the counter is a key,
    // repeated taps restart the wait instead of letting the first timer expire.
    LaunchedEffect(showLockAffordance, lockAffordanceTrigger) {
        if (showLockAffordance) {
            delay(2_200)
            showLockAffordance = false
        }
    }

    var showBrightnessIndicator by remember { mutableStateOf(false) }
    // 0.7 shows only until the effect below reads the real brightness on first composition.
    var brightnessLevel by remember { mutableFloatStateOf(0.7f) }
    // Reads the window's own brightness override first and falls back to the system setting; see
    // getInitialBrightness for the order.
    LaunchedEffect(activity) {
        brightnessLevel = getInitialBrightness(activity)
    }

    var showVolumeIndicator by remember { mutableStateOf(false) }
    var volumeLevel by remember { mutableFloatStateOf(0.7f) }
    // Stream maximum used to map the 0..1 part of volumeLevel onto integer stream steps; for
    // example, level 0.5 with a maximum of 15 rounds to step 8.
    val maxVolume = remember(audioManager) { audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 15 }
    // Last stream volume seen or set here. The observer compares against it to skip callbacks for
    // changes this composable already made, and the drag compares against it to skip redundant
    // setStreamVolume calls. It starts at -1 without an AudioManager.
    var lastKnownStreamVolume by remember(audioManager) {
        mutableIntStateOf(audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1)
    }
    // Re-derives volumeLevel when the boost changes. With a maximum of 15, the stream at 15 and a
    // 6 dB boost, the level is 1 + 6/15 = 1.4. A boost while the stream is below maximum is not
    // shown, and the level is just the stream fraction.
    LaunchedEffect(audioManager, uiState.volumeBoostDb) {
        val streamVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 10
        lastKnownStreamVolume = streamVolume
        val baseLevel = (streamVolume.toFloat() / maxVolume).coerceIn(0f, 1f)
        // Levels above 1 represent the software volume boost on top of the maximum stream volume
        volumeLevel = if (uiState.volumeBoostDb > 0 && streamVolume >= maxVolume) {
            (uiState.volumeBoostDb / 15f).coerceIn(0f, 1f) + 1f
        } else {
            baseLevel
        }
    }

    // Bumped on every brightness change; the indicator effect inside the root Box keys on it.
    var brightnessIndicatorTrigger by remember { mutableIntStateOf(0) }
    // Bumped on every volume change, whether from a swipe, the audio sheet or the hardware keys.
    var volumeIndicatorTrigger by remember { mutableIntStateOf(0) }
    // Read inside the content observer and the volume drag, which both outlive a single
    // composition, so they see the current boost value and callback.
    val latestVolumeBoostDb by rememberUpdatedState(uiState.volumeBoostDb)
    val latestOnVolumeBoostChange by rememberUpdatedState(onVolumeBoostChange)
    // The observer watches all of Settings.System, including descendants, so it also fires for
    // unrelated settings, and the stream-volume comparison filters those out. Callbacks are posted
    // to the main looper, so one caused by the drag's own setStreamVolume runs after
    // lastKnownStreamVolume has been updated and returns early.
    DisposableEffect(context, audioManager, maxVolume) {
        // Follows hardware volume changes so the level and indicator stay in sync
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                val streamVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: return
                if (streamVolume == lastKnownStreamVolume) return
                lastKnownStreamVolume = streamVolume
                // Lowering the hardware volume below maximum drops any software boost, because the
                // level scale only reaches the boost range from the top stream step.
                if (streamVolume < maxVolume && latestVolumeBoostDb > 0) {
                    latestOnVolumeBoostChange(0)
                }
                // A hardware change sets the level from the stream fraction alone (step 9 of 15
                // gives 0.6) and bumps the trigger so the indicator appears.
                volumeLevel = (streamVolume.toFloat() / maxVolume).coerceIn(0f, 1f)
                volumeIndicatorTrigger++
            }
        }
        // The same observer object is registered and unregistered, so disposal on a key change
        // removes exactly the old registration.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        onDispose {
            context.contentResolver.unregisterContentObserver(observer)
        }
    }

    var showAspectFlash by remember { mutableStateOf(false) }
    // Text shown in the aspect flash; it is set just before the flash appears so it matches the
    // new mode.
    var aspectFlashText by remember { mutableStateOf(aspectModeLabel) }
    // Each side has its own flag and counter, so rewind and forward feedback can overlap. The
    // counter key restarts the 650 ms display on repeated double taps.
    var showDoubleTapSeekLeft by remember { mutableStateOf(false) }
    var showDoubleTapSeekRight by remember { mutableStateOf(false) }
    var doubleTapSeekLeftTrigger by remember { mutableIntStateOf(0) }
    var doubleTapSeekRightTrigger by remember { mutableIntStateOf(0) }

    // The initial value 0 is skipped, so nothing shows on first composition.
    LaunchedEffect(doubleTapSeekLeftTrigger) {
        if (doubleTapSeekLeftTrigger > 0) {
            showDoubleTapSeekLeft = true
            delay(650)
            showDoubleTapSeekLeft = false
        }
    }
    // Same timer as the left side, driven by forward double taps.
    LaunchedEffect(doubleTapSeekRightTrigger) {
        if (doubleTapSeekRightTrigger > 0) {
            showDoubleTapSeekRight = true
            delay(650)
            showDoubleTapSeekRight = false
        }
    }

    // Dismissals are reset whenever a different stream is selected
    var dismissedIntro by remember(uiState.selectedStreamUrl) { mutableStateOf(false) }
    var dismissedOutro by remember(uiState.selectedStreamUrl) { mutableStateOf(false) }
    var dismissedUpNext by remember(uiState.selectedStreamUrl) { mutableStateOf(false) }

    val activeSkip = uiState.activeSkipInterval
    // The type is lowercased with Locale.ROOT before matching, so OP counts as an intro. A type
    // found in neither set shows no skip button.
    val showSkipIntro = activeSkip != null && !uiState.skipIntervalDismissed &&
        setOf("intro", "op", "mixed-op", "recap").contains(activeSkip.type.lowercase(Locale.ROOT))
    // ed and mixed-ed count as outros here; the prompt labels those Skip Ending.
    val showSkipOutro = activeSkip != null && !uiState.skipIntervalDismissed &&
        setOf("outro", "ed", "mixed-ed").contains(activeSkip.type.lowercase(Locale.ROOT))
    // Only non-TV media without a season number needs an episode title to count as episodic. TV
    // media, or anything with a season number, counts as episodic.
    val isEpisodic = if (uiState.mediaType != MediaType.TV && uiState.seasonNumber == null) {
        !uiState.episodeTitle.isNullOrBlank()
    } else {
        true
    }
    // Up-next looks for the episode numbered one past the current one in the loaded season list,
    // treating a null current number as 0, so it finds episode 1. When up-next is disabled or no
    // such number exists, as at the season's end, this is null.
    val nextEpisode = (if (upNextEnabled) uiState.seasonEpisodes else null)
        ?.firstOrNull { it.episodeNumber == (uiState.episodeNumber ?: 0) + 1 }

    // Seeking back before the marker start re-arms the intro, outro and up-next prompts the user
    // had dismissed.
    LaunchedEffect(currentPositionMs, activeSkip) {
        if (activeSkip != null && currentPositionMs < activeSkip.startMs) {
            dismissedIntro = false
            dismissedOutro = false
            dismissedUpNext = false
        }
    }

    // These conditions must match the up-next branches of contextPrompt below. With an outro
    // marker, the window is the first 10 s of the marker, cut off at its end. Without one, the
    // window runs from 15 s to 5 s before the end, for example 1,185,000 to 1,195,000 ms for a
    // 1,200,000 ms video. Videos of 20 s or less get no fallback window.
    val isUpNextActive = if (showSkipOutro && activeSkip != null && isEpisodic && nextEpisode != null && !dismissedUpNext) {
        val upNextEndMs = minOf(activeSkip.startMs + 10_000L, activeSkip.endMs)
        activeSkip.startMs <= currentPositionMs && currentPositionMs < upNextEndMs
    } else if (!showSkipOutro && isEpisodic && nextEpisode != null && !dismissedUpNext && duration > 20_000L) {
        duration - 15_000L <= currentPositionMs && currentPositionMs < duration - 5_000L
    } else {
        false
    }
    // Forces the controls visible when the up-next window opens; it does not hide them when the
    // window closes.
    LaunchedEffect(isUpNextActive) {
        if (isUpNextActive) {
            showControls = true
        }
    }

    // Picks one prompt in priority order: intro or recap skip first, then up-next, then outro
    // skip. currentPositionMs is a key, so the choice is recomputed on every position update.
    val contextPrompt = remember(
        showSkipIntro, showSkipOutro, activeSkip, currentPositionMs, duration, dismissedIntro,
        dismissedOutro, dismissedUpNext, nextEpisode, isEpisodic, uiState.autoPlayNext,
    ) {
        run prompt@{
            // The intro button shows only inside the half-open range [startMs, endMs) of the
            // marker.
            if (showSkipIntro && !dismissedIntro && activeSkip != null) {
                if (currentPositionMs < activeSkip.endMs && activeSkip.startMs <= currentPositionMs) {
                    val label = when (activeSkip.type.lowercase(Locale.ROOT)) {
                        "recap" -> "Skip Recap"
                        "op", "mixed-op" -> "Skip Intro"
                        else -> "Skip Intro"
                    }
                    // Progress is the remaining fraction of the marker: a marker from 60,000 to
                    // 150,000 ms at position 105,000 gives 45,000 / 90,000 = 0.5. The 1 s floor on
                    // the length keeps an empty marker from dividing by zero.
                    val lengthMs = (activeSkip.endMs - activeSkip.startMs).coerceAtLeast(1000L)
                    val progress = ((activeSkip.endMs - currentPositionMs).toFloat() / lengthMs).coerceIn(0f, 1f)
                    return@prompt MobileContextPromptState.SkipAction(label, false, progress)
                }
            }
            if (showSkipOutro && activeSkip != null && isEpisodic && nextEpisode != null && !dismissedUpNext) {
                val upNextEndMs = minOf(activeSkip.startMs + 10_000L, activeSkip.endMs)
                if (activeSkip.startMs <= currentPositionMs && currentPositionMs < upNextEndMs) {
                    // Seconds round up: 4,200 ms left gives (999 + 4,200) / 1,000 = 5. The count
                    // is capped at 10 to match the 10 s window, and progress uses the same 10 s
                    // scale, here 0.42.
                    val remainingMs = (upNextEndMs - currentPositionMs).coerceAtLeast(0L)
                    val seconds = ((999L + remainingMs) / 1000L).toInt().coerceIn(0, 10)
                    val progress = (remainingMs / 10_000f).coerceIn(0f, 1f)
                    return@prompt MobileContextPromptState.UpNext(
                        "S${nextEpisode.seasonNumber} \u00b7 E${nextEpisode.episodeNumber} ${nextEpisode.name}",
                        nextEpisode.episodeNumber,
                        nextEpisode.stillPath,
                        seconds,
                        progress,
                        false,
                    )
                }
            } else if (!showSkipOutro && isEpisodic && nextEpisode != null && !dismissedUpNext && duration > 20_000L) {
                // The fallback window ends 5 s before the end of the video, so with the same
                // rounding the countdown starts at 10 seconds.
                val upNextEndMs = duration - 5_000L
                if (duration - 15_000L <= currentPositionMs && currentPositionMs < upNextEndMs) {
                    val remainingMs = (upNextEndMs - currentPositionMs).coerceAtLeast(0L)
                    val seconds = ((999L + remainingMs) / 1000L).toInt().coerceIn(0, 10)
                    val progress = (remainingMs / 10_000f).coerceIn(0f, 1f)
                    return@prompt MobileContextPromptState.UpNext(
                        "S${nextEpisode.seasonNumber} \u00b7 E${nextEpisode.episodeNumber} ${nextEpisode.name}",
                        nextEpisode.episodeNumber,
                        nextEpisode.stillPath,
                        seconds,
                        progress,
                        false,
                    )
                }
            }
            // Both outro labels use SkipAction; its second argument is true here and false for
            // intro skips.
            if (showSkipOutro && activeSkip != null && !dismissedOutro) {
                // With an up-next prompt, the outro skip only appears once that prompt's window is over
                val startMs = if (isEpisodic && nextEpisode != null && !dismissedUpNext) {
                    minOf(activeSkip.startMs + 10_000L, activeSkip.endMs)
                } else {
                    activeSkip.startMs
                }
                // For example, with a marker from 1,300,000 to 1,360,000 and a next episode,
                // up-next owns 1,300,000 to 1,310,000 and the outro skip shows from 1,310,000.
                // Dismissing up-next moves the outro start back to 1,300,000.
                if (startMs <= currentPositionMs && currentPositionMs < activeSkip.endMs) {
                    val type = activeSkip.type.lowercase(Locale.ROOT)
                    val label = if (type != "ed" && type != "mixed-ed") "Skip Outro" else "Skip Ending"
                    val lengthMs = (activeSkip.endMs - activeSkip.startMs).coerceAtLeast(1000L)
                    val progress = ((activeSkip.endMs - currentPositionMs).toFloat() / lengthMs).coerceIn(0f, 1f)
                    return@prompt MobileContextPromptState.SkipAction(label, true, progress)
                }
            }
            // Hidden when no window matches the position or the user dismissed the matching
            // prompt.
            MobileContextPromptState.Hidden
        }
    }
    val showContextPrompt = contextPrompt !is MobileContextPromptState.Hidden

    // For episodes, the show title moves to the second line and the header carries the season and
    // episode, with missing numbers shown as 1. Otherwise the title alone shows, with a fixed
    // fallback when it is blank.
    val topSubtitle = if (!uiState.episodeTitle.isNullOrBlank()) uiState.title else ""
    val headerTitle = if (!uiState.episodeTitle.isNullOrBlank()) {
        "S${uiState.seasonNumber ?: 1} \u00b7 E${uiState.episodeNumber ?: 1} \u2014 ${uiState.episodeTitle}"
    } else {
        uiState.title.ifBlank { "ARVIO Player" }
    }
    // getOrNull covers an index of -1 or one past the end of the list. The label falls back from
    // the track label to the language to a 1-based index, so index 0 becomes Audio 1.
    val selectedAudio = audioTracks.getOrNull(audioIndex)
    val audioLabel = if (selectedAudio != null) {
        selectedAudio.label?.takeIf { it.isNotBlank() }
            ?: selectedAudio.language?.takeIf { it.isNotBlank() }
            ?: "Audio ${selectedAudio.index + 1}"
    } else {
        "Audio"
    }
    // Shows the selected subtitle's language, or Off when none is selected or its language is
    // blank.
    val subtitleLabel = uiState.selectedSubtitle?.lang?.takeIf { it.isNotBlank() } ?: "Off"

    var initialAspectSeen by remember { mutableStateOf(false) }
    // initialAspectSeen is remembered, so only the first label after the player enters composition
    // is skipped. Each later change flashes for 900 ms, and a change during a flash restarts the
    // effect and its wait.
    LaunchedEffect(aspectModeLabel) {
        // The first label is the initial mode, not a change, so it is not flashed
        if (!initialAspectSeen) {
            initialAspectSeen = true
            return@LaunchedEffect
        }
        aspectFlashText = aspectModeLabel
        showAspectFlash = true
        delay(900)
        showAspectFlash = false
    }

    // The whole surface handles taps here. The pointerInput keys relaunch the detector so that the
    // plain captured values (the error, the loading guard and anyPanelOpen) stay current, while
    // delegated states such as isLocked are read at call time. On error or while loading, the
    // block returns at once, so taps do nothing until a key changes.
    Box(
        modifier
            .fillMaxSize()
            .pointerInput(isLocked, uiState.error, anyPanelOpen, isHeartbeatLoading) {
                if (uiState.error == null && !isHeartbeatLoading) {
                    coroutineScope {
                        detectTapGestures(
                            onTap = {
                                if (isLocked) {
                                    showLockAffordance = true
                                    lockAffordanceTrigger++
                                } else if (anyPanelOpen || isRepositioningSubtitles) {
                                    showEpisodesDrawer = false
                                    showSourcesDrawer = false
                                    showAudioSheet = false
                                    showSubtitlesSheet = false
                                    showSpeedSheet = false
                                    showMoreSettingsSheet = false
                                    isRepositioningSubtitles = false
                                } else {
                                    // With nothing else to handle, a tap toggles the controls.
                                    showControls = !showControls
                                }
                            },
                            onDoubleTap = { offset ->
                                if (!isLocked && !anyPanelOpen) {
                                    // Double taps split the width into thirds: on a 1,080 px wide
                                    // surface, x below 360 rewinds, x above 720 forwards and the
                                    // middle toggles play or pause.
                                    if (offset.x < size.width / 3f) {
                                        latestRewind10()
                                        doubleTapSeekLeftTrigger++
                                    } else if (offset.x > size.width * 2f / 3f) {
                                        latestForward10()
                                        doubleTapSeekRightTrigger++
                                    } else {
                                        currentPlayPause()
                                    }
                                }
                            },
                            onLongPress = {
                                if (!isLocked && !anyPanelOpen) {
                                    // Long press cycles the aspect ratio; the new mode comes back
                                    // through aspectModeLabel and triggers the flash effect.
                                    latestCycleAspectRatio()
                                }
                            },
                        )
                    }
                }
            }
    ) {
        // Shows the indicator for 1.2 s after the last brightness change; each change bumps the
        // trigger and restarts the wait.
        LaunchedEffect(brightnessIndicatorTrigger) {
            if (brightnessIndicatorTrigger > 0) {
                showBrightnessIndicator = true
                delay(1_200)
                showBrightnessIndicator = false
            }
        }
        // Shows the volume indicator the same way, 1.2 s after the last volume change from any
        // source.
        LaunchedEffect(volumeIndicatorTrigger) {
            if (volumeIndicatorTrigger > 0) {
                showVolumeIndicator = true
                delay(1_200)
                showVolumeIndicator = false
            }
        }

        // Left half: vertical swipes change the screen brightness
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.CenterStart)
                .pointerInput(isLocked, anyPanelOpen, uiState.error, isHeartbeatLoading) {
                    // Returning ends this pointerInput block, so swipes are ignored until one of
                    // the keys changes and the block is relaunched.
                    if (isLocked || anyPanelOpen || uiState.error != null || isHeartbeatLoading) {
                        return@pointerInput
                    }
                    // Starting a swipe hides the controls so they do not cover the indicator.
                    detectVerticalDragGestures(onDragStart = { showControls = false }) { change, dragAmount ->
                        change.consume()
                        // Drag distance maps linearly onto the full range over this area's height:
                        // dragging up 100 px on a 1,000 px tall area raises brightness by 0.1. The
                        // value goes straight to the window attributes, not to the system setting.
                        brightnessLevel = (brightnessLevel - dragAmount / size.height).coerceIn(0f, 1f)
                        activity?.window?.let { window ->
                            window.attributes = window.attributes.apply { screenBrightness = brightnessLevel }
                        }
                        brightnessIndicatorTrigger++
                    }
                }
        )

        // Right half: vertical swipes change the volume, continuing into the boost range above the maximum
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.CenterEnd)
                .pointerInput(isLocked, anyPanelOpen, maxVolume, uiState.error, isHeartbeatLoading) {
                    // Same guard as the brightness half: locked, panel open, error or loading
                    // leaves the detector unstarted.
                    if (isLocked || anyPanelOpen || uiState.error != null || isHeartbeatLoading) {
                        return@pointerInput
                    }
                    detectVerticalDragGestures(onDragStart = { showControls = false }) { change, dragAmount ->
                        change.consume()
                        // The level runs from 0 to 2, where 0..1 is the stream volume and 1..2 the
                        // software boost, so a full-height drag covers half the range.
                        volumeLevel = (volumeLevel - dragAmount / size.height).coerceIn(0f, 2f)
                        // The stream takes the level capped at 1, so 1.4 with a maximum of 15 sets
                        // step 15. Flags of 0 ask setStreamVolume to show no system volume UI.
                        val streamVolume = (volumeLevel.coerceAtMost(1f) * maxVolume).roundToInt()
                        if (streamVolume != lastKnownStreamVolume) {
                            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0)
                            lastKnownStreamVolume = streamVolume
                        }
                        // Each full unit above 1 is worth 15 dB, so level 1.4 requests round(0.4 ×
                        // 15) = 6 dB, and levels at or below 1 request 0.
                        val boostDb = if (volumeLevel > 1f) ((volumeLevel - 1f) * 15f).roundToInt() else 0
                        // This compares against the latest boost from uiState, read through
                        // rememberUpdatedState so the detector keeps running across changes.
                        if (boostDb != latestVolumeBoostDb) {
                            latestOnVolumeBoostChange(boostDb)
                        }
                        volumeIndicatorTrigger++
                    }
                }
        )

        // Short -10s and +10s labels near each edge, driven by the double-tap flags.
        AnimatedVisibility(
            visible = showDoubleTapSeekLeft,
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 72.dp),
            enter = fadeIn(tween(100)) + scaleIn(tween(150), initialScale = 0.8f),
            exit = fadeOut(tween(250)) + scaleOut(tween(200), targetScale = 0.9f),
        ) {
            Text("-10s", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        AnimatedVisibility(
            visible = showDoubleTapSeekRight,
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 72.dp),
            enter = fadeIn(tween(100)) + scaleIn(tween(150), initialScale = 0.8f),
            exit = fadeOut(tween(250)) + scaleOut(tween(200), targetScale = 0.9f),
        ) {
            Text("+10s", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }

        // Each side takes the larger of the system bar and cutout insets. Both sides then use the
        // larger of the two with a 24 dp floor, so the layout stays symmetric.
        val layoutDirection = LocalLayoutDirection.current
        val systemBars = WindowInsets.systemBars.asPaddingValues()
        val displayCutout = WindowInsets.displayCutout.asPaddingValues()
        val startInset = maxOf(
            systemBars.calculateStartPadding(layoutDirection),
            displayCutout.calculateStartPadding(layoutDirection),
        )
        val endInset = maxOf(
            systemBars.calculateEndPadding(layoutDirection),
            displayCutout.calculateEndPadding(layoutDirection),
        )
        val horizontalInset = maxOf(startInset, endInset, 24.dp)
        // Top and bottom take the largest of bar inset + 8 dp, cutout inset + 12 dp and 16 dp; for
        // example, a 24 dp status bar with no cutout gives 32 dp.
        val topInset = maxOf(
            8.dp + systemBars.calculateTopPadding(),
            12.dp + displayCutout.calculateTopPadding(),
            16.dp,
        )
        val bottomInset = maxOf(
            8.dp + systemBars.calculateBottomPadding(),
            12.dp + displayCutout.calculateBottomPadding(),
            16.dp,
        )

        // isPlayerReady keeps the controls hidden while loading, even though showControls starts
        // true.
        AnimatedVisibility(
            visible = isPlayerReady && showControls && !isLocked && uiState.error == null && !isRepositioningSubtitles,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(240)),
        ) {
            Box(Modifier.fillMaxSize()) {
                // Top bar: close, the titles taking the remaining width, optional cast and
                // picture-in-picture buttons, and lock.
                Row(
                    Modifier
                        .align(Alignment.TopStart)
                        .fillMaxWidth()
                        .padding(start = horizontalInset, end = horizontalInset, top = topInset),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MobileIconButton(Icons.Default.Close, "Close", onBack, Modifier, 20.dp)
                    Column(Modifier.weight(1f)) {
                        Text(
                            headerTitle,
                            color = MobilePlayerTokens.inkPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                        )
                        if (topSubtitle.isNotBlank()) {
                            Text(topSubtitle, color = MobilePlayerTokens.inkTertiary, fontSize = 12.sp, maxLines = 1)
                        }
                    }
                    if (showCastButton) {
                        MobileIconButton(
                            if (isCasting) Icons.Default.CastConnected else Icons.Default.Cast,
                            "Cast",
                            onCastClick,
                            Modifier,
                            20.dp,
                        )
                    }
                    if (showPipButton) {
                        MobileIconButton(Icons.Default.PictureInPictureAlt, "Picture in picture", onPipClick, Modifier, 20.dp)
                    }
                    // Locking also hides the controls; the swipe areas then ignore input until
                    // unlock.
                    MobileIconButton(
                        Icons.Default.Lock,
                        "Lock",
                        {
                            isLocked = true
                            showControls = false
                        },
                        Modifier,
                        20.dp,
                    )
                }

                Row(
                    Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MobileIconButton(Icons.Default.Replay10, "Rewind 10 seconds", onRewind10, Modifier, 28.dp)
                    MobileIconButton(
                        if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        if (isPlaying) "Pause" else "Play",
                        onPlayPause,
                        Modifier,
                        36.dp,
                    )
                    MobileIconButton(Icons.Default.Forward10, "Forward 10 seconds", onForward10, Modifier, 28.dp)
                }

                Column(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(start = horizontalInset, end = horizontalInset, bottom = bottomInset),
                ) {
                    // While scrubbing, the thumb follows the drag value instead of playback, so
                    // position updates cannot pull it back. Each move sends a preview through
                    // onSeek, and the release seeks once through onSeekTo. A negative duration
                    // collapses the range to 0..0.
                    Slider(
                        value = (if (isScrubbing) controlsHiddenUntil.longValue else currentPositionMs).toFloat(),
                        onValueChange = { value ->
                            isScrubbing = true
                            controlsHiddenUntil.longValue = value.toLong()
                            onSeek?.invoke(value.toLong())
                        },
                        valueRange = 0f..duration.coerceAtLeast(0L).toFloat(),
                        onValueChangeFinished = {
                            onSeekTo(controlsHiddenUntil.longValue)
                            isScrubbing = false
                        },
                    )
                    // Each label opens its panel; the audio and subtitle labels first reset their
                    // sheets to the first tab or page.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            audioLabel,
                            color = MobilePlayerTokens.inkPrimary,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable {
                                audioSheetTab = "tracks"
                                showAudioSheet = true
                            },
                        )
                        Text(
                            subtitleLabel,
                            color = MobilePlayerTokens.inkPrimary,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable {
                                subtitlesSheetPage = "root"
                                showSubtitlesSheet = true
                            },
                        )
                        // Speed uses Float's default formatting, so it reads 1.0x or 1.25x.
                        Text(
                            "${speed}x",
                            color = MobilePlayerTokens.inkPrimary,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable { showSpeedSheet = true },
                        )
                        // The Episodes entry appears only when a season list is loaded.
                        if (uiState.seasonEpisodes.isNotEmpty()) {
                            Text(
                                "Episodes",
                                color = MobilePlayerTokens.inkPrimary,
                                fontSize = 13.sp,
                                modifier = Modifier.clickable { showEpisodesDrawer = true },
                            )
                        }
                        Text(
                            "Sources",
                            color = MobilePlayerTokens.inkPrimary,
                            fontSize = 13.sp,
                            modifier = Modifier.clickable { showSourcesDrawer = true },
                        )
                        MobileIconButton(
                            Icons.Default.Settings,
                            "More settings",
                            { showMoreSettingsSheet = true },
                            Modifier,
                            20.dp,
                        )
                    }
                }
            }
        }

        // The prompt stays composed while the controls hide and sits 76 dp above the bottom inset
        // to clear the control bar. It is left out while locked, on error or before the player is
        // ready.
        if (isPlayerReady && !isLocked && uiState.error == null) {
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = horizontalInset, bottom = 76.dp + bottomInset)
                    .zIndex(8f)
            ) {
                // Each action records its dismissal before calling out, so the same prompt stays
                // away until the stream changes or playback moves back before the marker start.
                // Both up-next actions set the same flag.
                MobileContextualPrompt(
                    contextPrompt,
                    showControls,
                    {
                        dismissedIntro = true
                        onSkipIntro()
                    },
                    {
                        dismissedOutro = true
                        onSkipOutro()
                    },
                    {
                        dismissedUpNext = true
                        onPlayNext()
                    },
                    {
                        dismissedUpNext = true
                        onDismissUpNext()
                    },
                )
            }
        }

        // The volume and brightness indicators sit on the edge opposite the half that controls
        // them, and the icon switches at the near-zero thresholds 0.01 and 0.005.
        val volumeIcon = if (volumeLevel <= 0.01f) R.drawable.ic_huge_volume_mute else R.drawable.ic_huge_speaker
        MobileEdgeIndicator(
            showVolumeIndicator,
            volumeLevel,
            true,
            Modifier.align(Alignment.CenterStart).padding(start = horizontalInset),
            volumeIcon,
        )
        val isBrightnessMinimum = brightnessLevel <= 0.005f
        val brightnessIcon = if (isBrightnessMinimum) R.drawable.ic_huge_sun_dim else R.drawable.ic_huge_sun
        MobileEdgeIndicator(
            showBrightnessIndicator,
            brightnessLevel,
            false,
            Modifier.align(Alignment.CenterEnd).padding(end = horizontalInset),
            brightnessIcon,
            dimmed = isBrightnessMinimum,
        )
        // Flashes the new aspect mode in the centre while showAspectFlash holds.
        MobileAspectIndicator(aspectFlashText, showAspectFlash, Modifier.align(Alignment.Center))

        // A large play button shows whenever a ready player is paused and not loading; tapping it
        // also brings back the controls.
        AnimatedVisibility(
            visible = isPlayerReady && !isPlaying && !isLoading && !isLocked && !anyPanelOpen && uiState.error == null,
            modifier = Modifier.align(Alignment.Center).zIndex(15f),
            enter = fadeIn(tween(160)),
            exit = fadeOut(tween(200)),
        ) {
            MobileIconButton(
                Icons.Default.PlayArrow,
                "Play",
                {
                    onPlayPause()
                    showControls = true
                },
                Modifier,
                36.dp,
            )
        }
        // Layers from bottom to top: paused play button 15, unlock 20, error screen 30, subtitle
        // reposition overlay 45. The error screen therefore covers everything except
        // repositioning.
        AnimatedVisibility(
            visible = isLocked && showLockAffordance,
            modifier = Modifier.align(Alignment.Center).zIndex(20f),
            enter = fadeIn(tween(160)),
            exit = fadeOut(tween(200)),
        ) {
            // Unlocking clears the affordance and brings the controls straight back.
            MobileIconButton(
                Icons.Default.LockOpen,
                "Unlock",
                {
                    isLocked = false
                    showLockAffordance = false
                    showControls = true
                },
                Modifier,
                28.dp,
            )
        }

        // A non-null error covers the player with a full-screen panel at zIndex 30, and the
        // gesture detectors stand down. With no streams, the title changes and only Reload Streams
        // is offered, because there is nothing to retry.
        if (uiState.error != null) {
            val noStreams = uiState.streams.isEmpty()
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color(0xFF08090C))
                    .zIndex(30f)
            ) {
                Box(
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 16.dp + horizontalInset, top = 14.dp + topInset)
                ) {
                    MobileIconButton(Icons.Default.Close, "Close", onBack, Modifier, 20.dp)
                }
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp)
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Outlined.ErrorOutline,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp),
                        tint = Color(0xFFEF4444),
                    )
                    Text(
                        if (noStreams) "No Playable Streams" else "Playback Failed",
                        color = MobilePlayerTokens.inkPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // localizedText turns the error into display text; a blank result falls back
                    // to a message chosen by noStreams.
                    val errorText = uiState.error?.let { localizedText(it) } ?: ""
                    Text(
                        errorText.ifBlank {
                            if (noStreams) {
                                "No playable streams found for this content. Try reloading streams or checking addon settings."
                            } else {
                                "The connection was interrupted, or this stream format could not be played."
                            }
                        },
                        modifier = Modifier.fillMaxWidth(0.85f),
                        color = MobilePlayerTokens.inkTertiary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (!noStreams) {
                            Box(
                                Modifier
                                    .clip(MobilePlayerTokens.shapeBtn)
                                    .background(Color.Transparent)
                                    .border(1.dp, Color(0x47FFFFFF), MobilePlayerTokens.shapeBtn)
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                        onClick = onRetry,
                                    )
                                    .padding(horizontal = 22.dp, vertical = 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "Retry",
                                    color = MobilePlayerTokens.inkPrimary,
                                    fontSize = 13.5.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                        Box(
                            Modifier
                                .clip(MobilePlayerTokens.shapeBtn)
                                .background(Color.White)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = onReloadStreams,
                                )
                                .padding(horizontal = 22.dp, vertical = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                "Reload Streams",
                                color = Color(0xFF0B0C10),
                                fontSize = 13.5.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }
        }

        // The scrim shows while any panel is open; tapping it runs the same close-all as back and
        // the surface tap.
        SharedScrimBackdrop(anyPanelOpen, {
            showEpisodesDrawer = false
            showSourcesDrawer = false
            showAudioSheet = false
            showSubtitlesSheet = false
            showSpeedSheet = false
            showMoreSettingsSheet = false
            isRepositioningSubtitles = false
        })

        // Each drawer and sheet gets its own visibility flag and a callback that clears only that
        // flag.
        MobileEpisodesDrawer(
            showEpisodesDrawer,
            uiState.seasonEpisodes,
            uiState.episodeNumber,
            onEpisodeSelected,
            { showEpisodesDrawer = false },
        )
        MobileSourcesDrawer(
            showSourcesDrawer,
            uiState.streams,
            uiState.selectedStream,
            onSourceSelected,
            { showSourcesDrawer = false },
        )
        // The audio sheet's level callback repeats the volume-drag mapping, so both controls keep
        // stream volume, boost and indicator on the same 0..2 scale.
        MobileAudioTrackSheet(
            showAudioSheet,
            audioTracks,
            audioIndex,
            volumeLevel,
            uiState.volumeBoostDb,
            uiState.audioDelayMs,
            uiState.audioNormalization,
            uiState.isLiveAudioTranslating,
            onAudioTrackSelected,
            { level ->
                volumeLevel = level.coerceIn(0f, 2f)
                val streamVolume = (volumeLevel.coerceAtMost(1f) * maxVolume).roundToInt()
                if (streamVolume != lastKnownStreamVolume) {
                    audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0)
                    lastKnownStreamVolume = streamVolume
                }
                val boostDb = if (volumeLevel > 1f) ((volumeLevel - 1f) * 15f).roundToInt() else 0
                // Compared with uiState directly, since this lambda is recreated on each
                // recomposition.
                if (boostDb != uiState.volumeBoostDb) {
                    onVolumeBoostChange(boostDb)
                }
                volumeIndicatorTrigger++
            },
            onVolumeBoostChange,
            onAudioDelayChange,
            onAudioNormalizationChange,
            onLiveAudioTranslate,
            { showAudioSheet = false },
            audioSheetTab,
        )

        // Maps the stored color name to a hex string for the sheet and the overlay; unknown names
        // fall back to white.
        val subtitleColorHex = when (uiState.subtitleColor.lowercase(Locale.ROOT)) {
            "yellow" -> "#ffe066"
            "red" -> "#ff6666"
            "cyan" -> "#66d9ff"
            else -> "#fff"
        }
        // Only high or top, ignoring case, maps to top; every other value maps to bottom.
        val subtitlePosition = if (
            uiState.subtitleOffset.equals("high", ignoreCase = true) ||
            uiState.subtitleOffset.equals("top", ignoreCase = true)
        ) {
            "top"
        } else {
            "bottom"
        }
        MobileSubtitlesSheet(
            showSubtitlesSheet,
            uiState.subtitles,
            uiState.selectedSubtitle,
            uiState.isFindingBestMatch,
            uiState.matchLanguageName,
            onFindBestSubtitleMatch,
            uiState.isAiTranslating,
            uiState.isAiAvailable,
            uiState.aiTargetLanguageName,
            onAiTranslateSubtitles,
            subtitleDelayMs,
            onSubtitleDelayChange,
            subtitleSize,
            onSubtitleSizeChange,
            subtitleColorHex,
            onSubtitleColorChange,
            subtitlePosition,
            onSubtitleOffsetChange,
            subtitleVerticalOffset,
            onSubtitleVerticalOffsetChange,
            {
                // Closing the sheet and hiding the controls leaves the video and subtitles in view
                // while the overlay at zIndex 45 takes the drags.
                showSubtitlesSheet = false
                showControls = false
                isRepositioningSubtitles = true
            },
            uiState.subtitleStyle,
            onSubtitleStyleChange,
            uiState.subtitleFont,
            onSubtitleFontChange,
            uiState.subtitleStylized,
            onSubtitleStylizedChange,
            uiState.subtitlePreloadEnabled,
            onSubtitlePreloadChange,
            uiState.filterSubtitlesByLanguage,
            onFilterSubtitlesByLanguageChange,
            uiState.subtitleRemoveHearingImpaired,
            onRemoveHearingImpairedChange,
            subtitlesSheetPage,
            onSubtitleSelected,
            { showSubtitlesSheet = false },
        )
        MobilePlaybackSpeedSheet(
            showSpeedSheet,
            speed,
            onSpeedSelected,
            { showSpeedSheet = false },
        )
        // The settings sheet gets the live aspect label, so a change made there also triggers the
        // flash.
        MobileMoreSettingsSheet(
            showMoreSettingsSheet,
            uiState.autoPlayNext,
            uiState.autoSkipIntro,
            uiState.autoSkipOutro,
            aspectModeLabel,
            onAutoPlayNextChange,
            onAutoSkipIntroChange,
            onAutoSkipOutroChange,
            onAspectModeChange,
            { showMoreSettingsSheet = false },
        )
        // The overlay uses the same color, style, font and size values as the subtitle sheet, so
        // the preview matches the chosen look.
        MobileSubtitleRepositionOverlay(
            isRepositioningSubtitles,
            subtitleVerticalOffset,
            subtitleBackgroundEnabled,
            subtitleColorHex,
            uiState.subtitleStyle,
            uiState.subtitleFont,
            subtitleSize,
            onSubtitleVerticalOffsetChange,
            { isRepositioningSubtitles = false },
            Modifier.zIndex(45f),
        )
    }
}

// Applies the pending seek target once, then clears the pending state and the pending target.
private fun confirmSeekAndClose(
    onSeekTo: (Long) -> Unit,
    onPendingTargetChange: ((Long?) -> Unit)?,
    seekPendingHolder: MutableState<Boolean>,
    seekTargetMsHolder: MutableLongState,
) {
    // With no pending seek nothing is called, so a second call does nothing. The pending flag is
    // cleared before the listener hears null.
    if (isSeekPending(seekPendingHolder)) {
        onSeekTo(getSeekTargetMs(seekTargetMsHolder))
        setSeekPending(seekPendingHolder, false)
        onPendingTargetChange?.invoke(null)
    }
}

/**
 * Sets the panel flag before running open, so open already sees the panel marked as open. The
 * other three variants have the same body.
 */
private fun openPanelOneThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelTwoThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelThreeThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

private fun openPanelFourThen(open: () -> Unit, panelOpenHolder: MutableState<Boolean>) {
    panelOpenHolder.value = true
    open()
}

/**
 * A 56 dp circular tap target showing a progress indicator; a click runs onUnlock and then marks
 * the first panel holder as open.
 */
@Composable
private fun AnimatedVisibilityScope.unlockCircleContent(onUnlock: () -> Unit, panelOneOpenHolder: MutableState<Boolean>) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onUnlockCircleClick(onUnlock = onUnlock, panelOneOpenHolder = panelOneOpenHolder) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(38.dp),
            color = MobilePlayerTokens.inkPrimary,
            strokeWidth = 3.dp,
        )
    }
}

/**
 * onUnlock runs first, so it sees the holder in its previous state.
 */
private fun onUnlockCircleClick(onUnlock: () -> Unit, panelOneOpenHolder: MutableState<Boolean>) {
    onUnlock()
    setPanelFlag21(panelOneOpenHolder, true)
}

/**
 * A pill-shaped unlock prompt; a click clears the second and third holders and then sets the
 * first, in that order.
 */
@Composable
private fun AnimatedVisibilityScope.tapToUnlockContent(
    panelTwoOpenHolder: MutableState<Boolean>,
    panelThreeOpenHolder: MutableState<Boolean>,
    panelOneOpenHolder: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .clip(MobilePlayerTokens.shapePill)
            .background(Color(0xB817181C))
            .border(1.dp, MobilePlayerTokens.panelBorder, MobilePlayerTokens.shapePill)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    setPanelFlag24(panelTwoOpenHolder, false)
                    setPanelFlag27(panelThreeOpenHolder, false)
                    setPanelFlag21(panelOneOpenHolder, true)
                },
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_huge_lock_open),
            contentDescription = "Unlock",
            tint = MobilePlayerTokens.inkPrimary,
            modifier = Modifier.size(26.dp),
        )
        Text(
            text = "Tap to unlock",
            color = MobilePlayerTokens.inkSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Passes its seven holders to closeAllPanels in the order received; closeAllPanelsOnDismiss does
 * the same, so tap and dismiss close the same set.
 */
private fun closeAllPanelsOnTap(
    speedOpen: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>,
    synopsisOpen: MutableState<Boolean>,
    streamsOpen: MutableState<Boolean>,
    skipPromptVisible: MutableState<Boolean>,
    subtitleRowVisible: MutableState<Boolean>,
) {
    closeAllPanels(
        speedOpen,
        settingsOpen,
        sourcesOpen,
        synopsisOpen,
        streamsOpen,
        skipPromptVisible,
        subtitleRowVisible,
    )
}

private fun closeAllPanelsOnDismiss(
    speedOpen: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    sourcesOpen: MutableState<Boolean>,
    synopsisOpen: MutableState<Boolean>,
    streamsOpen: MutableState<Boolean>,
    skipPromptVisible: MutableState<Boolean>,
    subtitleRowVisible: MutableState<Boolean>,
) {
    closeAllPanels(
        speedOpen,
        settingsOpen,
        sourcesOpen,
        synopsisOpen,
        streamsOpen,
        skipPromptVisible,
        subtitleRowVisible,
    )
}

/**
 * Returns the lambda held at the moment of the call, so a later invocation runs that value and not
 * one captured earlier.
 */
internal fun readPendingAction14(actionHolder: State<() -> Unit>): () -> Unit = actionHolder.value

internal fun readPendingAction15(actionHolder: State<() -> Unit>): () -> Unit = actionHolder.value

/**
 * Only clears FLAG_KEEP_SCREEN_ON on dispose; setting the flag happens elsewhere.
 */
private fun DisposableEffectScope.ActivityDisposeEffect(activity: Activity): DisposableEffectResult = onDispose {
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

private fun noOpAction2() = Unit

/**
 * Plain state accessors: writes go through the snapshot system, so composables reading the same
 * holder recompose.
 */
internal fun isPanelFlagSet20(flag: MutableState<Boolean>): Boolean = flag.value

internal fun setPanelFlag21(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

internal fun isPanelFlagSet23(flag: MutableState<Boolean>): Boolean = flag.value

private fun setPanelFlag24(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun isPanelFlagSet26(flag: MutableState<Boolean>): Boolean = flag.value

internal fun setPanelFlag27(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

internal fun readSkipCount29(skipCount: MutableIntState): Int = skipCount.intValue

private fun noOpAction3() = Unit

internal fun setSkipCount30(skipCount: MutableIntState, value: Int) { skipCount.intValue = value }

/**
 * Reads whether a seek is waiting to be applied; confirmSeekAndClose checks it first.
 */
private fun isSeekPending(seekPendingHolder: MutableState<Boolean>): Boolean = seekPendingHolder.value

private fun setSeekPending(seekPendingHolder: MutableState<Boolean>, value: Boolean) {
    seekPendingHolder.value = value
}

/**
 * The target read here is the one confirmSeekAndClose passes to onSeekTo.
 */
private fun getSeekTargetMs(seekTargetMsHolder: MutableLongState): Long = seekTargetMsHolder.longValue

private fun setSeekTargetMs(seekTargetMsHolder: MutableLongState, value: Long) {
    seekTargetMsHolder.longValue = value
}

private fun isSubtitlesOpen38(subtitlesOpenHolder: MutableState<Boolean>): Boolean = subtitlesOpenHolder.value

private fun setSubtitlesOpen39(subtitlesOpenHolder: MutableState<Boolean>, value: Boolean) {
    subtitlesOpenHolder.value = value
}

private fun noOpAction4() = Unit

private fun isAudioOpen41(audioOpenHolder: MutableState<Boolean>): Boolean = audioOpenHolder.value

private fun setAudioOpen42(audioOpenHolder: MutableState<Boolean>, value: Boolean) {
    audioOpenHolder.value = value
}

private fun isQualityOpen44(qualityOpenHolder: MutableState<Boolean>): Boolean = qualityOpenHolder.value

private fun setQualityOpen45(qualityOpenHolder: MutableState<Boolean>, value: Boolean) {
    qualityOpenHolder.value = value
}

private fun getSelectedSource47(selectedSourceHolder: MutableState<String>): String = selectedSourceHolder.value

private fun setSelectedSource48(selectedSourceHolder: MutableState<String>, value: String) {
    selectedSourceHolder.value = value
}

private fun onIndexSelected5(index: Int) = Unit

private fun isEpisodesOpen50(episodesOpenHolder: MutableState<Boolean>): Boolean = episodesOpenHolder.value

private fun setEpisodesOpen51(episodesOpenHolder: MutableState<Boolean>, value: Boolean) {
    episodesOpenHolder.value = value
}

private fun getSearchQuery53(searchQueryHolder: MutableState<String>): String = searchQueryHolder.value

private fun setSearchQuery54(searchQueryHolder: MutableState<String>, value: String) {
    searchQueryHolder.value = value
}

private fun isInfoOpen56(infoOpenHolder: MutableState<Boolean>): Boolean = infoOpenHolder.value

private fun setInfoOpen57(infoOpenHolder: MutableState<Boolean>, value: Boolean) {
    infoOpenHolder.value = value
}

private fun isCastOpen59(castOpenHolder: MutableState<Boolean>): Boolean = castOpenHolder.value

private fun onFlagChanged6(value: Boolean) = Unit

private fun setCastOpen60(castOpenHolder: MutableState<Boolean>, value: Boolean) {
    castOpenHolder.value = value
}

private fun isDebugOpen62(debugOpenHolder: MutableState<Boolean>): Boolean = debugOpenHolder.value

private fun setDebugOpen63(debugOpenHolder: MutableState<Boolean>, value: Boolean) {
    debugOpenHolder.value = value
}

/**
 * Marks the skip holder visible and raises the count by one from its current value, so 2 becomes
 * 3.
 */
private fun showNextSkip(skipVisibleHolder: MutableState<Boolean>, skipCount: MutableIntState) {
    setPanelFlag27(skipVisibleHolder, true)
    setSkipCount30(skipCount, readSkipCount29(skipCount) + 1)
}

private fun isLockedOverlay69(lockedOverlayHolder: MutableState<Boolean>): Boolean = lockedOverlayHolder.value

private fun onFlagChanged7(value: Boolean) = Unit

private fun setLockedOverlay70(lockedOverlayHolder: MutableState<Boolean>, value: Boolean) {
    lockedOverlayHolder.value = value
}

/**
 * Float accessors for slider position and playback speed, read and written straight through the
 * state holder.
 */
internal fun getSliderPosition72(sliderPosHolder: MutableFloatState): Float = sliderPosHolder.floatValue

internal fun setSliderPosition73(sliderPosHolder: MutableFloatState, value: Float) {
    sliderPosHolder.floatValue = value
}

private fun isHudVisible76(hudVisibleHolder: MutableState<Boolean>): Boolean = hudVisibleHolder.value

private fun setHudVisible77(hudVisibleHolder: MutableState<Boolean>, value: Boolean) {
    hudVisibleHolder.value = value
}

internal fun getPlaybackSpeed79(playbackSpeedHolder: MutableFloatState): Float = playbackSpeedHolder.floatValue

// This part holds the vertical drag gesture for adjusting player values, the volume observer
// registration and the window brightness helpers.

private enum class PlayerSwipeGestureState {
    /**
     * No swipe direction chosen yet; the finger has not moved far enough or along a clear axis.
     */
    UNCLASSIFIED,
    /**
     * Horizontal swipe, left unconsumed for the rest of this touch.
     */
    HORIZONTAL_REJECTED,
    /**
     * Vertical swipe that now drives the adjusted value and consumes its events.
     */
    VERTICAL_ACTIVE
}

/**
 * Listens for the volume-changed broadcast and mirrors the stream volume into shared state,
 * counting each distinct change.
 */
private class VolumeReceiver(
    private val audioManager: AudioManager,
    private val streamType: Int,
    private val currentVolume: MutableIntState,
    private val maxVolume: State<Int?>,
    private val isVolumeBoostEnabled: State<Boolean>,
    private val volumeBoostLevel: MutableFloatState,
    private val volumeKeyPresses: MutableIntState
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Only this broadcast action is handled; other intents are ignored.
        if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
            val volume = audioManager.getStreamVolume(streamType)
            // Equal readings are dropped, so when this receiver and VolumeObserver both fire for
            // one change, only the first one updates the state.
            if (volume != currentVolume.intValue) {
                currentVolume.intValue = volume
                volumeKeyPresses.intValue += 1
                // With an unknown maximum, the volume and press count are still recorded but the
                // level is left unchanged.
                val max = maxVolume.value ?: return
                // The level tracks the stream fraction only while boost is off; volume 6 of 15
                // gives 0.4. A zero maximum is skipped to avoid dividing by zero.
                if (max > 0 && !isVolumeBoostEnabled.value) {
                    volumeBoostLevel.floatValue = volume.toFloat() / max
                }
            }
        }
    }
}

/**
 * Same update rules as VolumeReceiver, but triggered by a settings content change and delivered
 * through the given handler.
 */
private class VolumeObserver(
    private val audioManager: AudioManager,
    private val streamType: Int,
    private val currentVolume: MutableIntState,
    private val maxVolume: State<Int?>,
    private val isVolumeBoostEnabled: State<Boolean>,
    private val volumeBoostLevel: MutableFloatState,
    private val volumeKeyPresses: MutableIntState,
    handler: Handler
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        val volume = audioManager.getStreamVolume(streamType)
        if (volume != currentVolume.intValue) {
            currentVolume.intValue = volume
            volumeKeyPresses.intValue += 1
            val max = maxVolume.value ?: return
            if (max > 0 && !isVolumeBoostEnabled.value) {
                volumeBoostLevel.floatValue = volume.toFloat() / max
            }
        }
    }
}

/**
 * Registers both listeners for one stream so a change reaches the state through whichever fires
 * first. The returned result unregisters both when the effect leaves composition or its keys
 * change.
 */
private fun DisposableEffectScope.registerVolumeObservers(
    context: Context,
    audioManager: AudioManager,
    streamType: Int,
    currentVolume: MutableIntState,
    maxVolume: State<Int?>,
    isVolumeBoostEnabled: State<Boolean>,
    volumeBoostLevel: MutableFloatState,
    volumeKeyPresses: MutableIntState
): DisposableEffectResult {
    val receiver = VolumeReceiver(
        audioManager = audioManager,
        streamType = streamType,
        currentVolume = currentVolume,
        maxVolume = maxVolume,
        isVolumeBoostEnabled = isVolumeBoostEnabled,
        volumeBoostLevel = volumeBoostLevel,
        volumeKeyPresses = volumeKeyPresses
    )
    // Both listeners run on the main thread: the receiver by default and the observer through this
    // handler.
    val handler = Handler(Looper.getMainLooper())
    val observer = VolumeObserver(
        audioManager = audioManager,
        streamType = streamType,
        currentVolume = currentVolume,
        maxVolume = maxVolume,
        isVolumeBoostEnabled = isVolumeBoostEnabled,
        volumeBoostLevel = volumeBoostLevel,
        volumeKeyPresses = volumeKeyPresses,
        handler = handler
    )
    val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
    // RECEIVER_EXPORTED lets broadcasts sent from outside the app, such as the system's, arrive.
    try {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    } catch (_: Exception) {
        // Fall back to the plain registration if the compat call fails.
        try {
            context.registerReceiver(receiver, filter)
        } catch (_: Exception) {
        }
    }
    try {
        // Watches a single per-setting URI without descendants; if neither key resolves, only the
        // broadcast receiver remains.
        val settingsUri = Settings.System.getUriFor("volume_music_speaker")
            ?: Settings.System.getUriFor("volume_music")
        if (settingsUri != null) {
            context.contentResolver.registerContentObserver(settingsUri, false, observer)
        }
    } catch (_: Exception) {
    }
    // Each unregister has its own try, so if one fails, for example because the receiver never
    // registered, the other still runs.
    return onDispose {
        try {
            context.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (_: Exception) {
        }
    }
}

// Tracks one pointer per gesture; once the drag is classified as vertical, maps the vertical
// distance (relative to the view height) onto the value range returned by getBounds.
private suspend fun PointerInputScope.detectPlayerVerticalAdjustmentGesture(
    thresholdPx: Float,
    sensitivity: Float = 0.95f,
    getBounds: (Float) -> ClosedFloatingPointRange<Float> = { 0f..1f },
    getInitialValue: () -> Float,
    onActivate: () -> Unit,
    onValueChange: (Float) -> Unit
) {
    // Runs once per touch, so classification, start point and starting value belong to that touch
    // alone.
    awaitEachGesture {
        // requireUnconsumed = false lets the swipe begin even when another detector already
        // consumed the down event.
        val down = awaitFirstDown(requireUnconsumed = false)
        val startPosition = down.position
        // Reading the value and its bounds at touch down makes the swipe move relative to where
        // the value stood when the finger landed.
        val initialValue = getInitialValue()
        val bounds = getBounds(initialValue)
        // Floored at 1 px so a zero-height layout cannot divide by zero.
        val height = size.height.toFloat().coerceAtLeast(1f)
        var gestureState = PlayerSwipeGestureState.UNCLASSIFIED
        var activationDy = 0f
        while (true) {
            val event = awaitPointerEvent()
            // Only the pointer that started the gesture is followed; lifting or losing it ends the
            // gesture, and other fingers are ignored.
            val change = event.changes.firstOrNull { it.id == down.id }
            if (change == null || !change.pressed) {
                return@awaitEachGesture
            }
            val position = change.position
            val dx = position.x - startPosition.x
            val dy = position.y - startPosition.y
            val distance = hypot(dx, dy)
            // Classification waits until the finger has moved thresholdPx from the start, and one
            // axis must beat the other by 1.2×: dx 10 and dy 30 is vertical because 30 > 12. A
            // diagonal that passes neither test stays unclassified and is tested again on the next
            // event.
            if (gestureState == PlayerSwipeGestureState.UNCLASSIFIED && distance >= thresholdPx) {
                if (abs(dy) > abs(dx) * 1.2f) {
                    gestureState = PlayerSwipeGestureState.VERTICAL_ACTIVE
                    onActivate()
                    activationDy = dy
                } else if (abs(dx) > abs(dy) * 1.2f) {
                    // A rejected horizontal swipe stays rejected until the finger lifts and its
                    // events are not consumed, so other handlers can still use them.
                    gestureState = PlayerSwipeGestureState.HORIZONTAL_REJECTED
                }
            }
            if (gestureState == PlayerSwipeGestureState.VERTICAL_ACTIVE) {
                change.consume()
                // Distance counts from where the swipe was recognised, not from touch down, so the
                // threshold travel does not make the value jump. Upward is positive: with initial
                // 0.5, height 1,000 px and sensitivity 0.95, moving 20 px up past activation gives
                // 0.5 + 0.019 = 0.519.
                val value = (-(dy - activationDy) / height * sensitivity + initialValue)
                    .coerceIn(bounds.start, bounds.endInclusive)
                onValueChange(value)
            }
        }
    }
}

/**
 * Follows baseContext through ContextWrapper layers and returns null at the first context that is
 * neither an Activity nor a wrapper.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current != null) {
        if (current is Activity) {
            return current
        }
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

private fun getInitialBrightness(activity: Activity?): Float {
    // A window override outside 0.01..1 is ignored, including -1, which means no override.
    val windowBrightness = activity
        ?.window
        ?.attributes
        ?.screenBrightness
        ?.takeIf { it >= 0.01f && it <= 1f }
    // The system setting is read on the 0..255 scale, so 128 gives about 0.502. A missing setting
    // returns the default -1 and is skipped.
    val systemBrightness = activity
        ?.let { Settings.System.getInt(it.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1) }
        ?.takeIf { it >= 0 }
        ?.let { (it / 255f).coerceIn(0f, 1f) }
    // With neither source available, the level starts at 0.
    return windowBrightness ?: systemBrightness ?: 0f
}

private fun setWindowBrightness(activity: Activity?, brightness: Float) {
    val window = activity?.window ?: return
    // The attributes are changed and then assigned back, because the window applies LayoutParams
    // only when they are set again.
    window.attributes?.let { attributes ->
        // -1 hands brightness control back to the system.
        attributes.screenBrightness = if (brightness <= 0.005f) {
            -1f
        } else {
            // Values just above the cutoff are raised to 0.01.
            brightness.coerceIn(0.01f, 1f)
        }
        window.attributes = attributes
    }
}

/**
 * Turns a fraction of the bar width into a position: 0.25 on a 3,600,000 ms video gives 900,000
 * ms. A duration of 0 or less leaves all state untouched. Only onSeekValueCommit clamps the result
 * to 0..totalDuration.
 */
fun onSeekValueChange(
    totalDuration: Long,
    onSeekPreview: ((Long?) -> Unit)?,
    dragPositionMs: MutableLongState,
    isScrubDragging: MutableState<Boolean>,
    seekBarX: Float
): Any {
    if (totalDuration > 0L) {
        val position = (seekBarX * totalDuration).toLong()
        writeSeek(dragPositionMs, position)
        isScrubDragging.value = true
        onSeekPreview?.invoke(position)
    }
    // Returns Unit, typed as Any, on both paths.
    return Unit
}

/**
 * Same steps as onSeekValueChange, but the position is clamped to 0..totalDuration, so 1.1 on a
 * 600,000 ms video gives 600,000.
 */
fun onSeekValueCommit(
    totalDuration: Long,
    onSeekPreview: ((Long?) -> Unit)?,
    dragPositionMs: MutableLongState,
    isScrubDragging: MutableState<Boolean>,
    dragDeltaX: Float
): Any {
    if (totalDuration > 0L) {
        val position = (dragDeltaX * totalDuration).toLong().coerceIn(0L, totalDuration)
        writeSeek(dragPositionMs, position)
        isScrubDragging.value = true
        onSeekPreview?.invoke(position)
    }
    return Unit
}
