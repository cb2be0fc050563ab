/*
 * Routes remote and keyboard key-downs for the video player screen through a fixed priority chain
 * and reports whether each one was consumed. The class is itself a (KeyEvent) -> Boolean function.
 * It only reads and writes Compose state holders and calls playback callbacks, all handed in by
 * the screen, so the same holders drive both this handler and recomposition. Checks run in a set
 * order: transport keys, then the next-episode prompt, back, the error modal, subtitle settings,
 * the subtitle/audio menu, back in the source menu, and finally seek, volume and play keys. Focus
 * moves run through coroutines launched on coroutineScope.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.preview.SeekInteraction
import com.zenvaria.tv.ui.screens.player.preview.acceleratedSeekPreviewStepMs
import com.zenvaria.tv.util.DeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every property comes from the constructor, so the handler keeps no state of its own between
 * events; each call sees whatever the shared holders contain at that moment.
 */
@Suppress("ktlint:standard:function-naming")
class PlayerKeyHandler(
    private val finishSeek: (commit: Boolean) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val onExitPlayer: () -> Unit,
    private val queueQuickSeek: (Long) -> Unit,
    private val args: PlayerScreenArgs,
    private val playNextEpisode: (EpisodeIdentity, String?, String?, String?) -> Unit,
    private val playPendingNextEpisode: () -> Unit,
    private val cancelNextEpisodePrompt: () -> Unit,
    private val showSkipOverlay: Boolean,
    private val closeQuickSeekOverlay: (refreshControls: Boolean) -> Unit,
    private val deviceType: DeviceType,
    private val viewModel: PlayerViewModel,
    private val coroutineScope: CoroutineScope,
    private val subtitleGroups: List<Pair<String, List<Pair<*, Subtitle>>>>,
    private val seekInteraction: MutableState<SeekInteraction>,
    private val showControls: MutableState<Boolean>,
    private val nextEpisodeIdentity: MutableState<EpisodeIdentity?>,
    private val uiState: State<PlayerUiState>,
    private val previousEpisodeIdentity: MutableState<EpisodeIdentity?>,
    private val showNextEpisodePrompt: MutableState<Boolean>,
    private val nextEpisodePromptButton: MutableIntState,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val showSourceMenu: MutableState<Boolean>,
    private val showSubtitleSettings: MutableState<Boolean>,
    private val errorModalFocusIndex: MutableIntState,
    private val subtitleSettingsRow: MutableIntState,
    private val subtitleSyncOffsetMs: MutableLongState,
    private val subtitleSizePct: MutableIntState,
    private val subtitleVerticalPct: MutableIntState,
    private val subtitleSettingsBtnFocusRequester: FocusRequester,
    private val subtitleButtonFocusRequester: FocusRequester,
    private val subtitleMenuTab: MutableIntState,
    private val subtitleMenuIndex: MutableIntState,
    private val subtitlePanelFocus: MutableIntState,
    private val subtitleLangIndex: MutableIntState,
    private val subtitleTrackIndex: MutableIntState,
    private val audioTracks: MutableState<List<AudioTrackInfo>>,
    private val latestUiState: State<PlayerUiState>,
    private val userPickedAudioForStream: MutableState<Boolean>,
    private val selectedAudioIndex: MutableIntState,
    private val sourceButtonFocusRequester: FocusRequester,
    private val maxVolume: Int,
    private val audioManager: AudioManager,
    private val currentVolume: MutableIntState,
    private val isMuted: MutableState<Boolean>,
    private val showVolumeIndicator: MutableState<Boolean>,
    private val skipIntroFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {

    // Returning false leaves the event unconsumed so other key handlers and focused composables
    // can act on it, for example arrow navigation while the controls are visible.
    override operator fun invoke(it: KeyEvent): Boolean {
        // Only key-down events are handled; every key-up returns false, including key-ups of keys
        // whose key-down was consumed here.
        if (it.type != KeyEventType.KeyDown) return false

        // Comes from the Android KeyEvent: 0 on the first press, rising while the key is held.
        val repeatCount = it.nativeKeyEvent.repeatCount

        // Ignore key repeats for play/pause and select keys
        if (repeatCount > 0 &&
            (it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.MediaPlayPause)
        ) {
            // Repeats of these keys are consumed with no action, so holding OK or play/pause
            // toggles playback only once.
            return true
        }

        // Transport keys are checked before any prompt, menu or error branch, so they act even
        // while those are open; Next and Previous only return when their episode condition holds.
        when (it.key) {
            Key.MediaPlayPause -> {
                // While a seek preview is being browsed, play/pause commits the previewed position
                // instead of toggling playback.
                if (seekInteraction.value.browsing) {
                    finishSeek(true)
                } else if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                // Controls are shown after the action so the new play state is visible.
                showControls.value = true
                return true
            }

            Key.MediaPlay -> {
                if (seekInteraction.value.browsing) {
                    finishSeek(true)
                }
                exoPlayer.play()
                showControls.value = true
                return true
            }

            Key.MediaPause -> {
                if (seekInteraction.value.browsing) {
                    // Pause passes false to finishSeek, unlike Play, which passes true.
                    finishSeek(false)
                }
                exoPlayer.pause()
                showControls.value = true
                return true
            }

            Key.MediaStop -> {
                onExitPlayer()
                return true
            }

            Key.MediaRewind -> {
                // Controls are hidden, and each press queues a fixed 10 second step whatever the
                // repeat count.
                showControls.value = false
                queueQuickSeek(-10_000L)
                return true
            }

            Key.MediaFastForward -> {
                showControls.value = false
                queueQuickSeek(10_000L)
                return true
            }

            Key.MediaNext -> {
                // Only TV content with a known next episode is handled here; otherwise no return
                // happens, and the key falls through the chain to the final else, which reveals
                // hidden controls.
                if (args.mediaType == MediaType.TV && nextEpisodeIdentity.value != null) {
                    val uiState = uiState.value
                    val currentStream = uiState.selectedStream
                    // The holder is read again; if it is null by now, the key is still consumed
                    // with no action.
                    val nextIdentity = nextEpisodeIdentity.value ?: return true
                    // The current stream's addon id, source and binge group are passed along, with
                    // blank values turned into null.
                    playNextEpisode(
                        nextIdentity,
                        currentStream?.addonId?.takeIf { id -> id.isNotBlank() },
                        currentStream?.source?.takeIf { s -> s.isNotBlank() },
                        currentStream?.behaviorHints?.bingeGroup?.takeIf { b -> !b.isNullOrBlank() }
                    )
                    return true
                }
            }

            Key.MediaPrevious -> {
                if (args.mediaType == MediaType.TV && previousEpisodeIdentity.value != null) {
                    val uiState = uiState.value
                    val currentStream = uiState.selectedStream
                    val previousIdentity = previousEpisodeIdentity.value ?: return true
                    // Previous goes straight to args.onPlayNext with the same stream hints that
                    // Next passes to playNextEpisode.
                    args.onPlayNext(
                        previousIdentity,
                        currentStream?.addonId?.takeIf { id -> id.isNotBlank() },
                        currentStream?.source?.takeIf { s -> s.isNotBlank() },
                        currentStream?.behaviorHints?.bingeGroup?.takeIf { b -> !b.isNullOrBlank() }
                    )
                    return true
                }
            }
            else -> {}
        }

        // Next episode prompt controls capture the remote until dismissed.
        if (showNextEpisodePrompt.value) {
            // While the prompt is showing, every key returns true, so nothing reaches the menus or
            // seeking. Button 0 plays the pending episode and button 1 cancels.
            when (it.key) {
                Key.DirectionLeft -> { nextEpisodePromptButton.intValue = 0; return true }
                Key.DirectionRight -> { nextEpisodePromptButton.intValue = 1; return true }
                Key.Enter, Key.DirectionCenter -> {
                    if (nextEpisodePromptButton.intValue == 0) {
                        playPendingNextEpisode()
                    } else {
                        cancelNextEpisodePrompt()
                    }
                    return true
                }
                // Back dismisses the prompt through the same cancel path as the second button.
                Key.Back, Key.Escape -> { cancelNextEpisodePrompt(); return true }
                else -> return true
            }
        }

        // BACK key handling
        if ((it.key == Key.Back || it.key == Key.Escape) &&
            !showSubtitleMenu.value &&
            !showSourceMenu.value &&
            !showNextEpisodePrompt.value &&
            !showSubtitleSettings.value &&
            uiState.value.error == null
        ) {
            // Back works in this order: close the quick-seek overlay, then cancel a seek browse,
            // then hide visible controls, then exit. The condition above leaves open menus, the
            // prompt and errors to their own branches.
            if (showSkipOverlay) {
                closeQuickSeekOverlay(false)
                return true
            }
            if (seekInteraction.value.browsing) {
                finishSeek(false)
                return true
            }
            // If controls are shown, first press hides controls
            if (showControls.value && !deviceType.isTouchDevice) {
                showControls.value = false
                return true
            }
            // Controls already hidden (or touch) - exit player
            onExitPlayer()
            return true
        }

        // Error handling
        if (uiState.value.error != null) {
            // A setup error offers one button (index 0). Other errors offer two: 0 retries and 1
            // exits. With a playback error, Right moves the focus from 0 to 1 and then stays at 1.
            val maxFocusIndex = if (uiState.value.isSetupError) 0 else 1
            when (it.key) {
                Key.DirectionLeft -> {
                    if (errorModalFocusIndex.intValue > 0) errorModalFocusIndex.intValue = errorModalFocusIndex.intValue - 1
                    return true
                }
                Key.DirectionRight -> {
                    if (errorModalFocusIndex.intValue < maxFocusIndex) errorModalFocusIndex.intValue = errorModalFocusIndex.intValue + 1
                    return true
                }
                Key.Enter, Key.DirectionCenter -> {
                    // For a setup error, confirm exits whatever the focus index is.
                    if (uiState.value.isSetupError) onExitPlayer()
                    else if (errorModalFocusIndex.intValue == 0) viewModel.retry()
                    else onExitPlayer()
                    return true
                }
                // Other keys are not consumed here, so they can still reach the modal.
                Key.Back, Key.Escape -> { onExitPlayer(); return true }
                else -> return false
            }
        }

        // Subtitle settings menu handling
        if (showSubtitleSettings.value) {
            // Rows are 0 sync offset, 1 text size, 2 vertical position. Left and Right change the
            // focused row's value within a fixed range, and every other key is swallowed while the
            // panel is open.
            when (it.key) {
                Key.DirectionUp -> {
                    val state = subtitleSettingsRow
                    // The row index is kept within 0..2 in both directions.
                    state.intValue = if (state.intValue - 1 < 0) 0 else state.intValue - 1
                    return true
                }
                Key.DirectionDown -> {
                    val state = subtitleSettingsRow
                    state.intValue = if (state.intValue + 1 > 2) 2 else state.intValue + 1
                    return true
                }
                Key.DirectionLeft -> {
                    when (subtitleSettingsRow.intValue) {
                        0 -> {
                            val state = subtitleSyncOffsetMs
                            // Steps of 100 ms, kept within ±120000 ms. For example, -119950 minus
                            // 100 gives -120050, which is stored as -120000.
                            state.longValue = if (state.longValue - 100L < -120000L) -120000L else state.longValue - 100L
                            return true
                        }
                        1 -> {
                            val state = subtitleSizePct
                            // Steps of 10, kept within 50..300. For example, 290 goes to 300 with
                            // Right and then stays at 300.
                            state.intValue = if (state.intValue - 10 < 50) 50 else state.intValue - 10
                            return true
                        }
                        2 -> {
                            val state = subtitleVerticalPct
                            // Steps of 1, kept within 0..50.
                            state.intValue = if (state.intValue - 1 < 0) 0 else state.intValue - 1
                            return true
                        }
                    }
                    // Any other row value consumes the key without changing anything.
                    return true
                }
                Key.DirectionRight -> {
                    when (subtitleSettingsRow.intValue) {
                        0 -> {
                            val state = subtitleSyncOffsetMs
                            state.longValue = if (state.longValue + 100L > 120000L) 120000L else state.longValue + 100L
                            return true
                        }
                        1 -> {
                            val state = subtitleSizePct
                            state.intValue = if (state.intValue + 10 > 300) 300 else state.intValue + 10
                            return true
                        }
                        2 -> {
                            val state = subtitleVerticalPct
                            state.intValue = if (state.intValue + 1 > 50) 50 else state.intValue + 1
                            return true
                        }
                    }
                    return true
                }
                Key.Back, Key.Escape -> {
                    showSubtitleSettings.value = false
                    showControls.value = true
                    // Focus goes back to the subtitle settings button through a launched
                    // coroutine.
                    coroutineScope.launch { requestSubtitleSettingsButtonFocus(subtitleSettingsBtnFocusRequester) }
                    return true
                }
                else -> return true
            }
        }

        // Subtitle menu navigation
        if (showSubtitleMenu.value) {
            // Tab 0 holds subtitles, with a language column (panel focus 0) and a track column
            // (panel focus 1). Tab 1 lists audio tracks, indexed by subtitleMenuIndex. Language
            // index 0 is the "off" entry, and index n maps to subtitleGroups[n - 1].
            when (it.key) {
                Key.MediaPlayPause, Key.MediaPlay, Key.MediaPause -> {
                    if (it.key == Key.MediaPause) exoPlayer.pause()
                    else if (it.key == Key.MediaPlay) exoPlayer.play()
                    else if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                    showControls.value = true
                    return true
                }
                // Back closes the menu, shows the controls and moves focus back to the subtitle
                // button.
                Key.Back, Key.Escape -> { showSubtitleMenu.value = false; showControls.value = true; coroutineScope.launch { requestSubtitleFocusFirst(subtitleButtonFocusRequester) }; return true }
                Key.DirectionUp -> {
                    if (subtitleMenuTab.intValue == 1) {
                        if (subtitleMenuIndex.intValue > 0) subtitleMenuIndex.intValue = subtitleMenuIndex.intValue - 1
                    } else {
                        if (subtitlePanelFocus.intValue == 0) {
                            if (subtitleLangIndex.intValue > 0) subtitleLangIndex.intValue = subtitleLangIndex.intValue - 1
                        } else {
                            if (subtitleTrackIndex.intValue > 0) subtitleTrackIndex.intValue = subtitleTrackIndex.intValue - 1
                        }
                    }
                    return true
                }
                Key.DirectionDown -> {
                    if (subtitleMenuTab.intValue == 1) {
                        // coerceAtLeast(1) keeps the maximum at 0 when there are no audio tracks,
                        // so the index cannot go below 0.
                        val maxIndex = audioTracks.value.size.coerceAtLeast(1) - 1
                        if (subtitleMenuIndex.intValue < maxIndex) subtitleMenuIndex.intValue = subtitleMenuIndex.intValue + 1
                    } else {
                        if (subtitlePanelFocus.intValue == 0) {
                            // The upper bound is subtitleGroups.size because index 0 is the "off"
                            // entry. With 3 groups the range is 0..3.
                            if (subtitleLangIndex.intValue < subtitleGroups.size) subtitleLangIndex.intValue = subtitleLangIndex.intValue + 1
                        } else {
                            val langSubs = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)?.second ?: emptyList()
                            // A track column lists an optional match row, then an optional AI row,
                            // then the group's subtitles. The match row appears when the group
                            // name equals matchLanguageName, ignoring case. The AI row needs AI to
                            // be available and the group name to equal aiTargetLanguageName.
                            val hasMatchOption = !latestUiState.value.matchLanguageName.isNullOrBlank() && subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)?.first?.equals(latestUiState.value.matchLanguageName, ignoreCase = true) == true
                            val hasAiOption = latestUiState.value.isAiAvailable && !latestUiState.value.aiTargetLanguageName.isNullOrBlank() && subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)?.first?.equals(latestUiState.value.aiTargetLanguageName, ignoreCase = true) == true
                            val aiOffset = (if (hasMatchOption) 1 else 0) + (if (hasAiOption) 1 else 0)
                            // For example, 4 subtitles plus both extra rows gives an offset of 2
                            // and a maximum index of 5.
                            val maxIndex = langSubs.size + aiOffset - 1
                            if (subtitleTrackIndex.intValue < maxIndex) subtitleTrackIndex.intValue = subtitleTrackIndex.intValue + 1
                        }
                    }
                    return true
                }
                Key.DirectionLeft -> {
                    // From the audio tab, Left returns to the subtitle tab's language column. From
                    // the track column it moves to the language column.
                    if (subtitleMenuTab.intValue == 1) { subtitleMenuTab.intValue = 0; subtitlePanelFocus.intValue = 0 }
                    else if (subtitlePanelFocus.intValue == 1) subtitlePanelFocus.intValue = 0
                    return true
                }
                Key.DirectionRight -> {
                    // From the track column, Right moves to the audio tab. From a real language it
                    // opens that language's track column at row 0. From "off" it jumps straight to
                    // the audio tab.
                    if (subtitleMenuTab.intValue == 0 && subtitlePanelFocus.intValue == 1) { subtitleMenuTab.intValue = 1; subtitleMenuIndex.intValue = 0 }
                    else if (subtitleMenuTab.intValue == 0 && subtitleLangIndex.intValue > 0) { subtitlePanelFocus.intValue = 1; subtitleTrackIndex.intValue = 0 }
                    else if (subtitleMenuTab.intValue == 0 && subtitleLangIndex.intValue == 0) { subtitleMenuTab.intValue = 1; subtitleMenuIndex.intValue = 0 }
                    return true
                }
                Key.DirectionCenter, Key.Enter -> {
                    // Picking an audio track marks the choice as the user's own.
                    // selectedAudioIndex changes only when applyAudioTrackSelection returns a
                    // non-null index. The menu closes in every case.
                    if (subtitleMenuTab.intValue == 1) { audioTracks.value.getOrNull(subtitleMenuIndex.intValue)?.let { track -> userPickedAudioForStream.value = true; applyAudioTrackSelection(exoPlayer, track, audioTracks.value)?.let { selectedAudioIndex.intValue = it } }; showSubtitleMenu.value = false; showControls.value = true; coroutineScope.launch { requestSubtitleFocusSecond(subtitleButtonFocusRequester) } }
                    else if (subtitlePanelFocus.intValue == 0) {
                        // The "off" entry disables subtitles and closes the menu; any other
                        // language opens its track column.
                        if (subtitleLangIndex.intValue == 0) { viewModel.disableSubtitles(); showSubtitleMenu.value = false; showControls.value = true; coroutineScope.launch { requestSubtitleFocusThird(subtitleButtonFocusRequester) } }
                        else { subtitlePanelFocus.intValue = 1; subtitleTrackIndex.intValue = 0 }
                    } else {
                        val selectedGroup = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)
                        val hasMatchOption = !latestUiState.value.matchLanguageName.isNullOrBlank() && subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)?.first?.equals(latestUiState.value.matchLanguageName, ignoreCase = true) == true
                        val hasAiOption = latestUiState.value.isAiAvailable && !latestUiState.value.aiTargetLanguageName.isNullOrBlank() && subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)?.first?.equals(latestUiState.value.aiTargetLanguageName, ignoreCase = true) == true
                        val offset = (if (hasMatchOption) 1 else 0) + (if (hasAiOption) 1 else 0)
                        // The extra rows are subtracted to index the subtitles. With both rows
                        // present, track index 2 selects subtitle 0. The AI row sits at 1 when the
                        // match row exists and at 0 when it does not.
                        val selectedSubIndex = subtitleTrackIndex.intValue - offset
                        if (hasMatchOption && subtitleTrackIndex.intValue == 0) { viewModel.runFindBestMatch() }
                        else if (hasAiOption && subtitleTrackIndex.intValue == if (hasMatchOption) 1 else 0) {
                            // If AI translation is already running it is not started again, but
                            // the menu still closes.
                            if (!latestUiState.value.isAiTranslating) {
                                viewModel.activateAiTranslation()
                            }
                        }
                        else selectedGroup?.second?.getOrNull(selectedSubIndex)?.second?.let { viewModel.selectSubtitle(it) }
                        // The menu closes even when the index matched no subtitle.
                        showSubtitleMenu.value = false
                        showControls.value = true
                        coroutineScope.launch { requestSubtitleFocusThird(subtitleButtonFocusRequester) }
                    }
                    return true
                }
                else -> return false
            }
        }

        // Source menu handling
        if (showSourceMenu.value && (it.key == Key.Back || it.key == Key.Escape)) {
            if (!uiState.value.selectedStreamUrl.isNullOrBlank()) {
                showSourceMenu.value = false
                showControls.value = true
                coroutineScope.launch { requestSourceFocus(sourceButtonFocusRequester) }
                return true
            }
            onExitPlayer()
            return true
        }

        // Handle back keys
        if (it.key == Key.Back || it.key == Key.Escape) { onExitPlayer(); return true }

        // Handle seek, volume and playback keys
        var used = false
        when (it.key) {
            Key.DirectionLeft -> {
                // Only seek when controls are hidden - otherwise let focus navigate
                if (!showControls.value) {
                    // The step comes from acceleratedSeekPreviewStepMs given the repeat count, so
                    // how long the key is held decides the step.
                    val stepMs = acceleratedSeekPreviewStepMs(it.nativeKeyEvent.repeatCount)
                    queueQuickSeek(-stepMs)
                    used = true
                }
            }
            Key.DirectionRight -> {
                // Only seek when controls are hidden - otherwise let focus navigate
                if (!showControls.value) {
                    val stepMs = acceleratedSeekPreviewStepMs(it.nativeKeyEvent.repeatCount)
                    queueQuickSeek(stepMs)
                    used = true
                }
            }
            Key.VolumeUp -> {
                // Passes +1 or -1 as the step, together with the maximum volume and the mute and
                // indicator holders.
                adjustVolume(maxVolume, audioManager, currentVolume, isMuted, showVolumeIndicator, 1)
                used = true
            }
            Key.VolumeDown -> {
                adjustVolume(maxVolume, audioManager, currentVolume, isMuted, showVolumeIndicator, -1)
                used = true
            }
            Key.DirectionUp, Key.DirectionDown -> {
                // A skip interval counts only while it is active and has not been dismissed.
                val hasSkipIntro = uiState.value.activeSkipInterval != null && !uiState.value.skipIntervalDismissed
                if (!showControls.value) {
                    // The quick-seek overlay closes without refreshing the controls.
                    if (showSkipOverlay) {
                        closeQuickSeekOverlay(false)
                    }
                    // Up/down arrows reveal controls for focus navigation
                    if (hasSkipIntro && it.key == Key.DirectionUp) {
                        coroutineScope.launch { skipIntroFocusRequester.requestFocus() }
                    } else {
                        showControls.value = true
                    }
                    // With the controls visible, Up and Down are not consumed, so focus navigation
                    // handles them.
                    used = true
                }
            }
            Key.DirectionCenter, Key.Enter -> {
                // With the controls hidden and the overlay showing, confirm closes the overlay
                // with refresh set to true. Otherwise it toggles playback and reveals the
                // controls.
                if (!showControls.value && showSkipOverlay) {
                    closeQuickSeekOverlay(true)
                } else {
                    if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                    if (!showControls.value) showControls.value = true
                }
                used = true
            }
            Key.Spacebar -> {
                // Space behaves like media play/pause, committing a seek browse if one is active.
                if (seekInteraction.value.browsing) finishSeek(true)
                else if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                showControls.value = true
                used = true
            }
            else -> {
                // Any other key reveals hidden controls and is consumed. With the controls visible
                // it is not consumed, for example Next on a movie.
                if (!showControls.value) { showControls.value = true; used = true }
            }
        }

        return used
    }
}
