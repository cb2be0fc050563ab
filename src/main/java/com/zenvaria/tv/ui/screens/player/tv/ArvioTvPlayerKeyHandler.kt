/*
 * Turns TV remote key presses into state changes and callbacks for the player screen, acting as
 * the single key callback for it. Only key-down events are considered, and the first open layer in
 * a fixed priority gets the key: error modal, subtitle settings, subtitle/audio menu, source menu,
 * then normal playback. Every index and visibility flag lives in caller-owned Compose state
 * holders, so writes here persist between presses and drive recomposition, while side effects go
 * out through the callbacks. Closing a menu shows the controls and requests focus on that menu's
 * button one frame later from a coroutine, and every consumed key bumps a shared interaction
 * counter.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.PlayerUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements (KeyEvent) -> Boolean so an instance can be passed wherever a key callback of that
 * shape is expected. It keeps no fields of its own beyond the constructor values, so the menu
 * cursors survive between events only because they are state holders owned by the caller.
 */
internal class ArvioTvPlayerKeyHandler(
    private val uiState: PlayerUiState,
    private val onBack: () -> Unit,
    private val onRetryPlayback: () -> Unit,
    private val onUpdateSubtitleDelay: (Long) -> Unit,
    private val onUpdateSubtitleSize: (Int) -> Unit,
    private val onUpdateSubtitleVerticalPosition: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val audioTracks: List<AudioTrackInfo>,
    private val subtitleGroups: List<Pair<String, List<Pair<*, Subtitle>>>>,
    private val onSelectSubtitle: (Subtitle?) -> Unit,
    private val onTogglePlayPause: () -> Unit,
    private val onForward10: () -> Unit,
    private val onRewind10: () -> Unit,
    private val errorModalFocusIndex: MutableIntState,
    private val showSubtitleSettings: MutableState<Boolean>,
    private val subtitleSettingsRow: MutableIntState,
    private val subtitleSyncOffsetMs: MutableLongState,
    private val subtitleSizePct: MutableIntState,
    private val subtitleVerticalPct: MutableIntState,
    private val showControlsState: MutableState<Boolean>,
    private val subtitleSettingsButtonFocusRequester: FocusRequester,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val subtitleMenuTab: MutableIntState,
    private val audioMenuIndex: MutableIntState,
    private val subtitlePanelFocus: MutableIntState,
    private val subtitleLangIndex: MutableIntState,
    private val subtitleTrackIndex: MutableIntState,
    private val onSelectAudioTrack: (AudioTrackInfo) -> Unit,
    private val subtitleButtonFocusRequester: FocusRequester,
    private val showSourceMenu: MutableState<Boolean>,
    private val sourceButtonFocusRequester: FocusRequester,
    private val playButtonFocusRequester: FocusRequester,
    private val interactionCount: MutableIntState
) : (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false, so each physical press acts once and the release passes on
        // untouched.
        if (event.type != KeyEventType.KeyDown) return false

        var handled = false
        // Only the first true branch runs, so an error hides every menu from key handling. For
        // example, with an error set and the subtitle menu open, Down is not handled and is
        // returned unconsumed.
        when {
            // --- Error modal: checked before anything else ---
            uiState.error != null -> {
                // Index 0 is the retry button and index 1 is back. A setup error has no retry, so
                // the cursor is capped at 0.
                val hasRetry = !uiState.isSetupError
                // Keys not listed here leave handled false and fall through to other handlers.
                when (event.key) {
                    Key.DirectionLeft -> {
                        if (errorModalFocusIndex.intValue > 0) errorModalFocusIndex.intValue--
                        handled = true
                    }
                    Key.DirectionRight -> {
                        // The upper bound is 1 when retry exists and 0 otherwise, so for a setup
                        // error Right is consumed but the index stays 0.
                        if (errorModalFocusIndex.intValue < (if (hasRetry) 1 else 0)) errorModalFocusIndex.intValue++
                        handled = true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        // For a setup error Enter always goes back, whatever the focus index
                        // holds.
                        if (uiState.isSetupError) {
                            onBack()
                        } else {
                            if (errorModalFocusIndex.intValue == 0) {
                                onRetryPlayback()
                            } else {
                                onBack()
                            }
                        }
                        handled = true
                    }
                    Key.Back, Key.Escape -> {
                        onBack()
                        handled = true
                    }
                }
            }

            // --- Subtitle settings: rows are sync offset, size and vertical position ---
            showSubtitleSettings.value -> {
                when (event.key) {
                    Key.DirectionUp -> {
                        // Rows run 0 to 2 and clamp at both ends instead of wrapping.
                        subtitleSettingsRow.intValue = (subtitleSettingsRow.intValue - 1).coerceAtLeast(0)
                        handled = true
                    }
                    Key.DirectionDown -> {
                        subtitleSettingsRow.intValue = (subtitleSettingsRow.intValue + 1).coerceAtMost(2)
                        handled = true
                    }
                    Key.DirectionLeft -> {
                        when (subtitleSettingsRow.intValue) {
                            0 -> {
                                // The offset moves in 100 ms steps within -10000..10000; from
                                // -9950 a Left gives -10050, which clamps to -10000. The callback
                                // receives the clamped stored value, so the state and the player
                                // stay equal.
                                subtitleSyncOffsetMs.longValue = (subtitleSyncOffsetMs.longValue - 100).coerceAtLeast(-10000)
                                onUpdateSubtitleDelay(subtitleSyncOffsetMs.longValue)
                            }
                            1 -> {
                                // Size moves in steps of 10 percent, floored at 50; from 55 a Left
                                // gives 45, which becomes 50.
                                subtitleSizePct.intValue = (subtitleSizePct.intValue - 10).coerceAtLeast(50)
                                onUpdateSubtitleSize(subtitleSizePct.intValue)
                            }
                            2 -> {
                                // Vertical position moves by 1 within 0..50.
                                subtitleVerticalPct.intValue = (subtitleVerticalPct.intValue - 1).coerceAtLeast(0)
                                onUpdateSubtitleVerticalPosition(subtitleVerticalPct.intValue)
                            }
                        }
                        handled = true
                    }
                    Key.DirectionRight -> {
                        when (subtitleSettingsRow.intValue) {
                            0 -> {
                                subtitleSyncOffsetMs.longValue = (subtitleSyncOffsetMs.longValue + 100).coerceAtMost(10000)
                                onUpdateSubtitleDelay(subtitleSyncOffsetMs.longValue)
                            }
                            1 -> {
                                // The size ceiling is 250, so from 245 a Right stops at 250.
                                subtitleSizePct.intValue = (subtitleSizePct.intValue + 10).coerceAtMost(250)
                                onUpdateSubtitleSize(subtitleSizePct.intValue)
                            }
                            2 -> {
                                subtitleVerticalPct.intValue = (subtitleVerticalPct.intValue + 1).coerceAtMost(50)
                                onUpdateSubtitleVerticalPosition(subtitleVerticalPct.intValue)
                            }
                        }
                        handled = true
                    }
                    Key.Back, Key.Escape -> {
                        // Closing the settings reveals the controls. The focus request waits one
                        // frame so the recomposition caused by showControlsState can attach the
                        // settings button before focus is asked for it.
                        showSubtitleSettings.value = false
                        showControlsState.value = true
                        scope.launch {
                            withFrameNanos { }
                            subtitleSettingsButtonFocusRequester.safeRequestFocus()
                        }
                        handled = true
                    }
                }
            }

            // --- Subtitle menu: tab 0 is subtitles (language list, then tracks), tab 1 is audio ---
            showSubtitleMenu.value -> {
                // In tab 0, subtitleLangIndex 0 is the off entry and index n maps to
                // subtitleGroups[n - 1]. subtitlePanelFocus 0 is the language list and 1 is the
                // track list.
                when (event.key) {
                    Key.DirectionUp -> {
                        if (subtitleMenuTab.intValue == 1) {
                            if (audioMenuIndex.intValue > 0) audioMenuIndex.intValue--
                        } else if (subtitlePanelFocus.intValue == 0) {
                            if (subtitleLangIndex.intValue > 0) subtitleLangIndex.intValue--
                        } else {
                            if (subtitleTrackIndex.intValue > 0) subtitleTrackIndex.intValue--
                        }
                        handled = true
                    }
                    Key.DirectionDown -> {
                        if (subtitleMenuTab.intValue == 1) {
                            // With no audio tracks the limit is -1, so Down never moves the
                            // cursor.
                            if (audioMenuIndex.intValue < audioTracks.size - 1) audioMenuIndex.intValue++
                        } else if (subtitlePanelFocus.intValue == 0) {
                            // The bound is size, not size - 1, because of the off entry; three
                            // groups give indices 0..3.
                            if (subtitleLangIndex.intValue < subtitleGroups.size) subtitleLangIndex.intValue++
                        } else {
                            // Index 0 maps to -1, which getOrNull turns into null, so no track
                            // movement happens from the off entry.
                            val group = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)
                            if (group != null && subtitleTrackIndex.intValue < group.second.size - 1) subtitleTrackIndex.intValue++
                        }
                        handled = true
                    }
                    Key.DirectionLeft -> {
                        // Left steps back one level: track list to language list, otherwise the
                        // audio tab to the subtitle tab. From the language list on tab 0 it does
                        // nothing but is still consumed.
                        if (subtitlePanelFocus.intValue == 1) {
                            subtitlePanelFocus.intValue = 0
                        } else if (subtitleMenuTab.intValue == 1) {
                            subtitleMenuTab.intValue = 0
                        }
                        handled = true
                    }
                    Key.DirectionRight -> {
                        // Right on a language opens its tracks at the first entry, and Right on
                        // the off entry switches to the audio tab. This is the only key path into
                        // tab 1.
                        if (subtitleMenuTab.intValue == 0 && subtitlePanelFocus.intValue == 0 && subtitleLangIndex.intValue > 0) {
                            subtitlePanelFocus.intValue = 1
                            subtitleTrackIndex.intValue = 0
                        } else if (subtitleMenuTab.intValue == 0 && subtitlePanelFocus.intValue == 0 && subtitleLangIndex.intValue == 0) {
                            subtitleMenuTab.intValue = 1
                        }
                        handled = true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        if (subtitleMenuTab.intValue == 1) {
                            // An out-of-range cursor skips the callback, but the menu still
                            // closes.
                            audioTracks.getOrNull(audioMenuIndex.intValue)?.let { onSelectAudioTrack(it) }
                            showSubtitleMenu.value = false
                            showControlsState.value = true
                        } else if (subtitlePanelFocus.intValue == 0) {
                            if (subtitleLangIndex.intValue == 0) {
                                // The off entry passes null to onSelectSubtitle.
                                onSelectSubtitle(null)
                                showSubtitleMenu.value = false
                                showControlsState.value = true
                            } else {
                                // Enter on a language behaves like Right: it moves into that
                                // language's track list without selecting anything.
                                subtitlePanelFocus.intValue = 1
                                subtitleTrackIndex.intValue = 0
                            }
                        } else {
                            val group = subtitleGroups.getOrNull(subtitleLangIndex.intValue - 1)
                            val track = group?.second?.getOrNull(subtitleTrackIndex.intValue)
                            // Only the Subtitle half of the pair is passed on; the first element
                            // is untyped and unused. The menu closes even when no track resolves.
                            if (track != null) {
                                onSelectSubtitle(track.second)
                            }
                            showSubtitleMenu.value = false
                            showControlsState.value = true
                        }
                        handled = true
                    }
                    Key.Back, Key.Escape -> {
                        showSubtitleMenu.value = false
                        showControlsState.value = true
                        // The one-frame wait lets the revealed controls compose before focus
                        // returns to the subtitle button.
                        scope.launch {
                            withFrameNanos { }
                            subtitleButtonFocusRequester.safeRequestFocus()
                        }
                        handled = true
                    }
                }
            }

            // --- Source menu ---
            showSourceMenu.value -> {
                // Only handle Back to close; let modal handle its own keys
                when (event.key) {
                    // Only Back is taken here; every other key returns false so the source modal's
                    // own handlers receive it.
                    Key.Back, Key.Escape -> {
                        showSourceMenu.value = false
                        showControlsState.value = true
                        scope.launch {
                            withFrameNanos { }
                            sourceButtonFocusRequester.safeRequestFocus()
                        }
                        handled = true
                    }
                }
            }

            // --- Normal playback player: media keys at top level ---
            else -> {
                when (event.key) {
                    // Media remote keys — always actionable
                    Key.MediaPlayPause -> {
                        // All three play/pause keys call the same toggle callback and reveal the
                        // controls.
                        onTogglePlayPause()
                        showControlsState.value = true
                        handled = true
                    }
                    Key.MediaPlay -> {
                        onTogglePlayPause()
                        showControlsState.value = true
                        handled = true
                    }
                    Key.MediaPause -> {
                        onTogglePlayPause()
                        showControlsState.value = true
                        handled = true
                    }
                    Key.MediaFastForward -> {
                        // Seeking does not change controls visibility.
                        onForward10()
                        handled = true
                    }
                    Key.MediaRewind -> {
                        onRewind10()
                        handled = true
                    }

                    // Center/Enter: show controls and focus play if hidden, else let focused button handle
                    Key.DirectionCenter, Key.Enter -> {
                        // With the controls already visible this is not consumed, so the focused
                        // button receives the press.
                        if (!showControlsState.value) {
                            showControlsState.value = true
                            scope.launch {
                                withFrameNanos { }
                                playButtonFocusRequester.safeRequestFocus()
                            }
                            handled = true
                        }
                    }

                    // D-pad: show controls and focus play if hidden (only when no modal open)
                    Key.DirectionUp, Key.DirectionDown,
                    Key.DirectionLeft, Key.DirectionRight -> {
                        // Same rule for the D-pad: a press on hidden controls only reveals them
                        // and focuses play. Once they are visible, presses pass through for normal
                        // focus movement.
                        if (!showControlsState.value) {
                            showControlsState.value = true
                            scope.launch {
                                withFrameNanos { }
                                playButtonFocusRequester.safeRequestFocus()
                            }
                            handled = true
                        }
                    }

                    // Back: close controls if visible, else exit
                    Key.Back, Key.Escape -> {
                        // Back first hides visible controls, and a second Back leaves the player;
                        // either way it is consumed.
                        if (showControlsState.value) {
                            showControlsState.value = false
                        } else {
                            onBack()
                        }
                        handled = true
                    }
                }
            }
        }
        // The counter rises once per consumed key-down and never for ignored keys or releases.
        if (handled) interactionCount.intValue++
        return handled
    }
}
