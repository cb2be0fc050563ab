/*
 * Draws the TV player's on-screen layer over the video and routes remote key presses among its
 * panels. One full-screen focusable Box takes focus at start, and its key handler picks the
 * topmost active layer to decide whether a key is consumed: the error overlay, the next-episode
 * prompt, subtitle settings, the menus, or the hidden or visible controls. Visibility flags, focus
 * requesters and subtitle settings come in as state holders, so a caller can share them with its
 * own key handling; when none are passed, local ones are remembered instead. Controls hide after
 * five seconds of playback, and every control callback bumps a counter that restarts that timer.
 * Progress-bar seek steps build up a pending target that goes to onSeekTo only when the seek is
 * committed.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.zIndex
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.components.NextEpisodeOverlay
import com.zenvaria.tv.ui.components.StreamSelector
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.localizedText
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The pattern of the clock in the controls. */
private const val PLAYER_CLOCK_FORMAT = "HH:mm"

/**
 * Takes playback facts as plain values and reports user actions through callbacks. The parameters
 * with remembered defaults are state holders. A caller that passes its own holders sees every
 * change made here, and can drive the same flags from outside.
 */
@Composable
fun ArvioTvPlayer(
    uiState: PlayerUiState,
    isPlaying: Boolean,
    isBuffering: Boolean,
    canControlPlayback: Boolean,
    currentPosition: Long,
    duration: Long,
    playbackSpeed: Float,
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    aspectRatioLabel: String,
    displayTitle: String,
    mediaType: MediaType,
    seasonNumber: Int?,
    episodeNumber: Int?,
    accentColor: Color,
    seekPreviewFrame: SeekPreviewFrame? = null,
    showVolumeIndicator: Boolean,
    volumeLevel: Int,
    maxVolume: Int,
    isMuted: Boolean,
    showAspectIndicator: Boolean,
    showSkipOverlay: Boolean,
    skipAmount: Int,
    skipTargetPosition: Long,
    showNextEpisode: Boolean,
    nextEpisodeCountdown: Int,
    nextEpisodeNumber: Int,
    formatTime: (Long) -> String,
    formatTimeWithLabel: (Long, String) -> String,
    subtitleOptions: List<SubtitleMenuEntry>,
    selectedSubtitle: Subtitle?,
    onPlayPause: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onSkipBackward: () -> Unit,
    onSkipForward: () -> Unit,
    onNextEpisode: () -> Unit,
    onSourceSelected: (StreamSource) -> Unit,
    onSourceFocused: (StreamSource) -> Unit,
    onSubtitleSelected: (Subtitle?) -> Unit,
    onAudioTrackSelected: (AudioTrackInfo) -> Unit,
    onToggleAspectRatio: () -> Unit,
    onSkipIntervalDismissed: () -> Unit,
    onPlayNextEpisode: () -> Unit,
    onDismissNextEpisode: () -> Unit,
    onSubtitleDelayChanged: (Long) -> Unit,
    onSubtitleSizeChanged: (Int) -> Unit,
    onSubtitleOffsetChanged: (Int) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onSeekPreview: (SeekInteraction) -> Unit = {},
    // The player screen's key handler shares these with the panels and buttons here.
    showControlsState: MutableState<Boolean> = remember { mutableStateOf(false) },
    showSubtitleMenuState: MutableState<Boolean> = remember { mutableStateOf(false) },
    showSubtitleSettingsState: MutableState<Boolean> = remember { mutableStateOf(false) },
    showSourceMenuState: MutableState<Boolean> = remember { mutableStateOf(false) },
    pendingSeekState: MutableState<Boolean> = remember { mutableStateOf(false) },
    subtitleButtonFocusRequester: FocusRequester = remember { FocusRequester() },
    subtitleSettingsButtonFocusRequester: FocusRequester = remember { FocusRequester() },
    sourceButtonFocusRequester: FocusRequester = remember { FocusRequester() },
    skipIntroFocusRequester: FocusRequester = remember { FocusRequester() },
    nextEpisodeFocusIndexState: MutableIntState = remember { mutableIntStateOf(0) },
    // The subtitle delay, size and offset, which the player screen draws the subtitles with.
    subtitleDelayState: MutableLongState = remember { mutableLongStateOf(0L) },
    subtitleSizeState: MutableIntState = remember { mutableIntStateOf(100) },
    subtitleOffsetState: MutableIntState = remember { mutableIntStateOf(0) },
) {
    // Launches the delayed focus requests below. The scope belongs to this composition, so pending
    // launches are cancelled if the player leaves it.
    val scope = rememberCoroutineScope()

    // Targets the Box itself rather than a child control. Panels that the caller's key handler
    // drives send focus back here.
    val containerFocusRequester = remember { FocusRequester() }
    // Tracks whether the Box itself, not a child, holds focus. The visible-controls branch uses it
    // to spot a key press that left focus on the container.
    var containerFocused by remember { mutableStateOf(false) }

    // Dedicated FocusRequesters for reliable D-pad focus targeting
    val playPauseFocusRequester = remember { FocusRequester() }
    // Passed to TvPlayerControls, which attaches them to its controls.
    val progressBarFocusRequester = remember { FocusRequester() }
    val skipBackwardFocusRequester = remember { FocusRequester() }
    val skipForwardFocusRequester = remember { FocusRequester() }
    val nextEpisodeFocusRequester = remember { FocusRequester() }
    val aspectRatioFocusRequester = remember { FocusRequester() }

    // These delegates write through to the shared holders, so a change made here is seen by the
    // caller's key handler at once.
    var showControls by showControlsState
    var showSubtitleMenu by showSubtitleMenuState
    var showSubtitleSettings by showSubtitleSettingsState
    var showSourceMenu by showSourceMenuState
    // Row in the subtitle settings panel: 0 is delay, 1 is size and 2 is offset, as the key
    // handler below reads it. It is reset to 0 each time the panel opens.
    val subtitleSettingsFocusIndexState = remember { mutableIntStateOf(0) }
    var subtitleSettingsFocusIndex by subtitleSettingsFocusIndexState
    var subtitleDelayMs by subtitleDelayState
    var subtitleSizePercent by subtitleSizeState
    var subtitleOffset by subtitleOffsetState
    var pendingSeek by pendingSeekState
    // Only meaningful while pendingSeek is true. Each new run of seek steps starts again from
    // currentPosition.
    var pendingSeekTarget by remember { mutableLongStateOf(0L) }
    // The preview follows the pending target while the seek is browsed.
    LaunchedEffect(pendingSeek, pendingSeekTarget) { onSeekPreview(SeekInteraction(pendingSeek, pendingSeekTarget)) }
    // Shared with the caller, so the overlay and the screen's key handler agree on the focused
    // button.
    var nextEpisodeFocusIndex by nextEpisodeFocusIndexState
    // 0 is Retry and 1 is Back. The error branch of the key handler sets it and acts on it, and
    // the error overlay draws the highlight from it.
    var errorFocusIndex by remember { mutableIntStateOf(0) }
    // Bumped on every control interaction so the auto-hide timer restarts
    var controlsInteraction by remember { mutableIntStateOf(0) }

    // Auto-hide the controls after 5 seconds of playback without interaction or open panels
    LaunchedEffect(showControls, isPlaying, showSubtitleMenu, showSourceMenu, showSubtitleSettings, controlsInteraction) {
        // Any change to a key cancels the running delay and starts over. Pausing stops the
        // countdown, so the controls stay up, and resuming starts a fresh 5 s. Opening a panel
        // also stops it, and closing the panel starts a fresh 5 s.
        if (showControls && isPlaying && !showSubtitleMenu && !showSourceMenu && !showSubtitleSettings) {
            delay(5000L)
            showControls = false
        }
    }

    // The short delay gives the Box time to be laid out before focus is requested. requestFocus
    // can throw if the requester is not attached yet; that failure is swallowed, and the Box
    // simply stays unfocused.
    LaunchedEffect(Unit) {
        delay(100L)
        try {
            containerFocusRequester.requestFocus()
        } catch (_: Throwable) {
        }
    }

    // Back closes the subtitle menu but keeps the controls up. After 100 ms, so the controls have
    // recomposed, focus returns to the subtitle button that opened the menu.
    BackHandler(enabled = showSubtitleMenu) {
        showSubtitleMenu = false
        showControls = true
        scope.launch {
            delay(100L)
            try {
                subtitleButtonFocusRequester.requestFocus()
            } catch (_: Throwable) {
            }
        }
    }
    // Back closes the settings panel the same way and puts focus back on the settings button.
    BackHandler(enabled = showSubtitleSettings) {
        showSubtitleSettings = false
        showControls = true
        scope.launch {
            delay(100L)
            try {
                subtitleSettingsButtonFocusRequester.requestFocus()
            } catch (_: Throwable) {
            }
        }
    }
    // Back closes the source menu and puts focus back on the source button.
    BackHandler(enabled = showSourceMenu) {
        showSourceMenu = false
        showControls = true
        scope.launch {
            delay(100L)
            try {
                sourceButtonFocusRequester.requestFocus()
            } catch (_: Throwable) {
            }
        }
    }
    // The caller decides what dismissing the prompt does. Nothing is changed here.
    BackHandler(enabled = showNextEpisode) {
        onDismissNextEpisode()
    }
    // Enabled only when no panel or prompt is open. Back with bare controls showing just hides
    // them.
    BackHandler(enabled = showControls && !showSubtitleMenu && !showSourceMenu && !showSubtitleSettings && !showNextEpisode) {
        showControls = false
    }

    // focusRequester and onFocusChanged sit before focusable, so both refer to this Box's own
    // focus target. Only KeyDown is handled. A handler that returns false leaves the key
    // unconsumed, so other handlers and default D-pad focus movement still see it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(containerFocusRequester)
            .onFocusChanged { containerFocused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Branch order sets key priority: error overlay, next-episode prompt, subtitle settings,
                // subtitle menu, source menu, hidden controls, then visible controls. A new panel must
                // be placed here at the right rank, or keys leak to a panel underneath.
                when {
                    // Left and Right choose between Retry and Back, and Enter or Center fires the
                    // choice. For example, Right then Enter calls onBack. Every other key falls
                    // through unconsumed.
                    uiState.error != null -> when (event.key) {
                        Key.DirectionLeft -> {
                            errorFocusIndex = 0
                            true
                        }
                        Key.DirectionRight -> {
                            errorFocusIndex = 1
                            true
                        }
                        Key.DirectionCenter, Key.Enter -> {
                            if (errorFocusIndex == 0) onRetry() else onBack()
                            true
                        }
                        else -> false
                    }
                    // The screen's key handler moves the prompt's focus and acts on it.
                    showNextEpisode -> false
                    // Up and Down move between the three rows. Left and Right change the focused
                    // row's value by one step in that direction. Every handled key is consumed, so
                    // focus does not move away from the container.
                    showSubtitleSettings -> when (event.key) {
                        Key.DirectionUp -> {
                            // Row 0 is the top; Up there stays at 0.
                            subtitleSettingsFocusIndex = (subtitleSettingsFocusIndex - 1).coerceAtLeast(0)
                            true
                        }
                        Key.DirectionDown -> {
                            // Row 2, the offset row, is the bottom; Down there stays at 2.
                            subtitleSettingsFocusIndex = (subtitleSettingsFocusIndex + 1).coerceAtMost(2)
                            true
                        }
                        Key.DirectionLeft, Key.DirectionRight -> {
                            val step = if (event.key == Key.DirectionRight) 1 else -1
                            when (subtitleSettingsFocusIndex) {
                                0 -> {
                                    // Steps of 100 ms, clamped to ±10 s. For example, 9950 + 100
                                    // gives 10050, which clamps to 10000. Each new value is
                                    // reported to the caller.
                                    subtitleDelayMs = (subtitleDelayMs + step * 100L).coerceIn(-10000L, 10000L)
                                    onSubtitleDelayChanged(subtitleDelayMs)
                                }
                                1 -> {
                                    // Steps of 10 percent within 50 to 300. For example, 300 plus
                                    // Right gives 310, which clamps to 300.
                                    subtitleSizePercent = (subtitleSizePercent + step * 10).coerceIn(50, 300)
                                    onSubtitleSizeChanged(subtitleSizePercent)
                                }
                                else -> {
                                    // Steps of 1 within 0 to 50. Left at 0 stays at 0.
                                    subtitleOffset = (subtitleOffset + step).coerceIn(0, 50)
                                    onSubtitleOffsetChanged(subtitleOffset)
                                }
                            }
                            true
                        }
                        else -> false
                    }
                    // The screen's key handler drives the subtitle menu (its language and track panels).
                    showSubtitleMenu -> false
                    // Not consumed here, so the focused StreamSelector entry and default focus
                    // movement handle the key.
                    showSourceMenu -> false
                    // With controls hidden, Enter toggles playback and Left/Right skip at once.
                    // Up/Down only reveal the controls and put focus on play/pause; Up while the
                    // skip button shows goes on to the screen's key handler, which focuses it.
                    !showControls -> when (event.key) {
                        // These three keys act on playback at once without bringing up the
                        // controls.
                        Key.DirectionCenter, Key.Enter -> {
                            onPlayPause()
                            true
                        }
                        Key.DirectionLeft -> {
                            onSkipBackward()
                            true
                        }
                        Key.DirectionRight -> {
                            onSkipForward()
                            true
                        }
                        // The pass-through test uses the same values the skip button is built
                        // from. Otherwise Up or Down shows the controls and, after 100 ms, focuses
                        // play/pause once it exists.
                        Key.DirectionUp, Key.DirectionDown -> if (event.key == Key.DirectionUp && canControlPlayback &&
                            uiState.activeSkipInterval != null && !uiState.skipIntervalDismissed
                        ) false else {
                            showControls = true
                            scope.launch {
                                delay(100L)
                                try {
                                    playPauseFocusRequester.requestFocus()
                                } catch (_: Throwable) {
                                }
                            }
                            true
                        }
                        else -> false
                    }
                    else -> {
                        // Keys are not consumed while controls are visible, so they stay with the
                        // focused control; the counter only restarts the auto-hide timer. A media
                        // key that brought the controls up left the focus here: the D-pad puts it
                        // on play/pause.
                        controlsInteraction++
                        val toPlayPause = containerFocused && canControlPlayback &&
                            event.key in listOf(Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight)
                        // Returns true only when focus was moved, so that press does not also
                        // trigger normal focus movement from the container.
                        if (toPlayPause) playPauseFocusRequester.requestFocus()
                        toPlayPause
                    }
                }
            }
    ) {
        // The button exists only when playback can be controlled. The interval is read into a
        // local, so the click acts on the interval from this composition.
        if (canControlPlayback) {
            val activeSkipInterval = uiState.activeSkipInterval
            TvSkipIntroButton(
                activeSkipInterval,
                uiState.skipIntervalDismissed,
                showControls,
                {
                    if (activeSkipInterval != null) {
                        // Seeks 500 ms past the interval's end; an end of 90000 lands at 90500.
                        // The interval is then reported dismissed, so the Up pass-through above
                        // stops once the caller sets skipIntervalDismissed.
                        onSeekTo((activeSkipInterval.endMs + 500L).coerceAtLeast(0L))
                        onSkipIntervalDismissed()
                    }
                },
                skipIntroFocusRequester,
                Modifier
                    .align(Alignment.BottomEnd)
                    .zIndex(5f)
            )
        }

        // Any open panel hides the controls while showControls stays true, so they reappear as
        // soon as the panel closes.
        val controlsVisible = canControlPlayback && showControls && !showSubtitleMenu && !showSourceMenu &&
            !showSubtitleSettings

        // The progress fraction is position over duration, clamped to 0..1. For example, 30000 of
        // 120000 gives 0.25. An unknown duration of 0 gives 0, which avoids dividing by zero.
        // Every callback below bumps controlsInteraction first, to restart the auto-hide timer.
        TvPlayerControls(
            controlsVisible,
            uiState,
            isPlaying,
            isBuffering,
            currentPosition,
            duration,
            if (duration > 0L) (currentPosition.toFloat() / duration).coerceIn(0f, 1f) else 0f,
            pendingSeek,
            pendingSeekTarget,
            PLAYER_CLOCK_FORMAT,
            aspectRatioLabel,
            mediaType,
            seasonNumber,
            episodeNumber,
            accentColor,
            seekPreviewFrame,
            formatTime,
            formatTimeWithLabel,
            playPauseFocusRequester,
            skipBackwardFocusRequester,
            skipForwardFocusRequester,
            subtitleButtonFocusRequester,
            subtitleSettingsButtonFocusRequester,
            sourceButtonFocusRequester,
            aspectRatioFocusRequester,
            nextEpisodeFocusRequester,
            progressBarFocusRequester,
            skipIntroFocusRequester,
            {
                controlsInteraction++
                onPlayPause()
            },
            {
                controlsInteraction++
                onSkipBackward()
            },
            {
                controlsInteraction++
                onSkipForward()
            },
            {
                controlsInteraction++
                onToggleAspectRatio()
            },
            {
                // Opens the subtitle menu, then hands focus to the container. The key handler
                // passes keys through while the menu shows, so the caller's key handler drives it.
                controlsInteraction++
                showSubtitleMenu = true
                scope.launch {
                    delay(100L)
                    try {
                        containerFocusRequester.requestFocus()
                    } catch (_: Throwable) {
                    }
                }
            },
            {
                // Toggles the settings panel. On open it resets the row to delay and focuses the
                // container, so the settings branch of the key handler receives the D-pad. On
                // close, focus is left where it is.
                controlsInteraction++
                showSubtitleSettings = !showSubtitleSettings
                if (showSubtitleSettings) {
                    subtitleSettingsFocusIndex = 0
                    scope.launch {
                        delay(100L)
                        try {
                            containerFocusRequester.requestFocus()
                        } catch (_: Throwable) {
                        }
                    }
                }
            },
            {
                // Keeps showControls true, so the controls come back when the source menu closes.
                controlsInteraction++
                showSourceMenu = true
                showControls = true
            },
            {
                controlsInteraction++
                onNextEpisode()
            },
            { delta: Long ->
                controlsInteraction++
                if (duration > 0L) {
                    // Accumulate seek steps from the pending target until the seek is committed
                    pendingSeekTarget =
                        ((if (pendingSeek) pendingSeekTarget else currentPosition) + delta * 10_000L).coerceIn(0L, duration)
                    // Example: at position 60000, a step of +1 targets 70000 and a second step
                    // targets 80000. With a duration of 75000 the second step clamps to 75000.
                    // With an unknown duration of 0, steps are ignored.
                    pendingSeek = true
                }
            },
            {
                // Commits only if a target is pending. Clearing the flag makes the next step start
                // again from currentPosition.
                controlsInteraction++
                if (pendingSeek) {
                    onSeekTo(pendingSeekTarget)
                    pendingSeek = false
                }
            }
        )

        // The panel's buttons apply the same steps and limits as the settings key branch above.
        // Those are 100 ms within ±10000 for delay, 10 within 50..300 for size, and 1 within 0..50
        // for offset, and each change is reported to the caller. A limit changed in one place must
        // also change in the other.
        TvSubtitleSettingsPanel(
            showSubtitleSettings,
            subtitleSettingsFocusIndex,
            subtitleDelayMs,
            subtitleSizePercent,
            subtitleOffset,
            unnamed.IntStateCallback(subtitleSettingsFocusIndexState, 2) as (Int) -> Unit,
            {
                subtitleDelayMs = (subtitleDelayMs - 100L).coerceAtLeast(-10000L)
                onSubtitleDelayChanged(subtitleDelayMs)
            },
            {
                subtitleDelayMs = (subtitleDelayMs + 100L).coerceAtMost(10000L)
                onSubtitleDelayChanged(subtitleDelayMs)
            },
            {
                subtitleSizePercent = (subtitleSizePercent - 10).coerceAtLeast(50)
                onSubtitleSizeChanged(subtitleSizePercent)
            },
            {
                subtitleSizePercent = (subtitleSizePercent + 10).coerceAtMost(300)
                onSubtitleSizeChanged(subtitleSizePercent)
            },
            {
                subtitleOffset = (subtitleOffset - 1).coerceAtLeast(0)
                onSubtitleOffsetChanged(subtitleOffset)
            },
            {
                subtitleOffset = (subtitleOffset + 1).coerceAtMost(50)
                onSubtitleOffsetChanged(subtitleOffset)
            },
            Modifier
                .align(Alignment.BottomStart)
                .zIndex(7f)
        )

        // The short season and episode label appears only when both numbers are known; otherwise
        // the selector gets an empty string.
        val seasonEpisodeText = if (seasonNumber != null && episodeNumber != null) {
            stringResource(R.string.player_season_episode_short, seasonNumber, episodeNumber)
        } else {
            ""
        }

        // A setup error passes hasStreamingAddons as false. Choosing a source or closing the menu
        // both hide it, keep the controls up and, after 100 ms, refocus the source button.
        StreamSelector(
            showSourceMenu,
            uiState.streams,
            uiState.selectedStream,
            isLoading = uiState.isLoadingStreams,
            title = uiState.title,
            subtitle = seasonEpisodeText,
            hasStreamingAddons = !uiState.isSetupError,
            addonOrderedIds = uiState.addonOrderedIds,
            onSourceFocused = onSourceFocused,
            onSelect = { source ->
                onSourceSelected(source)
                showSourceMenu = false
                showControls = true
                scope.launch {
                    delay(100L)
                    try {
                        sourceButtonFocusRequester.requestFocus()
                    } catch (_: Throwable) {
                    }
                }
            },
            onClose = {
                showSourceMenu = false
                showControls = true
                scope.launch {
                    delay(100L)
                    try {
                        sourceButtonFocusRequester.requestFocus()
                    } catch (_: Throwable) {
                    }
                }
            }
        )

        // The focused button comes from the shared index, so the overlay's own focus changes and
        // the caller's key handler act on the same value.
        NextEpisodeOverlay(
            showNextEpisode,
            uiState.title,
            stringResource(R.string.episode, nextEpisodeNumber),
            nextEpisodeCountdown,
            nextEpisodeNumber,
            uiState.backdropUrl,
            10,
            nextEpisodeFocusIndex,
            unnamed.IntStateCallback(nextEpisodeFocusIndexState, 0) as (Int) -> Unit,
            onPlayNextEpisode,
            onDismissNextEpisode
        )

        // A transient indicator, shown only while the caller's flag is set. It sits above the
        // video layer at the right edge.
        TvVolumeIndicator(
            showVolumeIndicator,
            volumeLevel,
            maxVolume,
            isMuted,
            accentColor,
            Modifier
                .align(Alignment.CenterEnd)
                .zIndex(6f)
        )

        TvAspectIndicator(
            showAspectIndicator,
            aspectRatioLabel,
            Modifier
                .align(Alignment.Center)
                .zIndex(6f)
        )

        // Gets both the current and target positions, so the overlay can show where a skip lands
        // alongside the skip amount.
        TvSkipOverlay(
            showSkipOverlay,
            skipAmount,
            currentPosition,
            duration,
            skipTargetPosition,
            formatTime,
            Modifier
                .align(Alignment.BottomCenter)
                .zIndex(6f)
        )

        // The topmost layer, at zIndex 8. The highlighted button follows errorFocusIndex, which
        // the error branch of the key handler changes. The setup-error flag is passed through for
        // the overlay to use.
        TvErrorOverlay(
            uiState.error != null,
            uiState.error?.localizedText(),
            uiState.isSetupError,
            errorFocusIndex,
            onRetry,
            onBack,
            Modifier.zIndex(8f)
        )
    }
}

/** The next-episode prompt's focused button (0 plays, 1 dismisses), moved by touch or the remote. */
fun onTrackIndexChanged(state: MutableIntState, index: Int): Any = com.zenvaria.tv.ui.screens.player.onTrackIndexChanged(state, index)

/** The subtitle menu's tab (0 subtitles, 1 audio, 2 options). */
fun onMenuIndexChanged(state: MutableIntState, index: Int): Any = com.zenvaria.tv.ui.screens.player.onTrackIndexChanged(state, index)

/** The focused row of the subtitle settings panel. */
fun onOptionIndexChanged(state: MutableIntState, index: Int): Any = com.zenvaria.tv.ui.screens.player.onTrackIndexChanged(state, index)
