/*
 * Decides, for each key-down event in the fullscreen live TV player, whether the player consumes
 * it, working through a fixed priority chain: the in-player guide overlay, the quick-zap picker,
 * catch-up transport keys, channel number digits, channel zapping, the left/right shortcuts, OK
 * and finally Back. The handler keeps no state of its own; every effect is either a write to the
 * Compose states it was built with or a call into the ExoPlayer and the shared helper functions.
 * Plain values such as filteredChannels, zapChannelIds and catchupUrlAnchorOffsetMs are captured
 * at construction and read as they were then. Signal counters such as hudPokeSignalState are
 * incremented rather than set, so every poke produces a new value.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer

import com.zenvaria.tv.data.model.IptvProgram

/**
 * Key handler for the full-screen player: catch-up transport keys,
 * channel number digits, channel zapping, the quick-zap picker,
 * HUD engagement and Back.
 */
internal class LiveTvScreenKeyHandler(
    private val exoPlayer: ExoPlayer,
    private val isTouchDevice: Boolean,
    private val isFullScreenState: MutableState<Boolean>,
    private val fullscreenGuideOpenState: MutableState<Boolean>,
    private val hudPokeSignalState: MutableState<Int>,
    private val quickZapOpenState: MutableState<Boolean>,
    private val playingCatchupProgramState: MutableState<IptvProgram?>,
    private val playerPlayWhenReadyState: MutableState<Boolean>,
    private val catchupUrlAnchorOffsetMs: Long,
    private val playingChannel: EnrichedChannel?,
    private val playerPositionMsState: MutableLongState,
    private val catchupPlaybackOffsetMsState: MutableLongState,
    private val lastPreparedStreamUrlState: MutableState<String?>,
    private val catchupReloadSignalState: MutableIntState,
    private val visibleEnrichedState: MutableState<EnrichedChannels>,
    private val lastChannelDigitAtState: MutableState<Long>,
    private val channelNumberBufferState: MutableState<String>,
    private val rememberedChannelByCategory: Map<String, String>,
    private val categoryScope: String?,
    private val lastGuideUserNavigationAtState: MutableLongState,
    private val playingChannelIdState: MutableState<String?>,
    private val focusedChannelIdState: MutableState<String?>,
    private val epgPrefetchAnchorIdState: MutableState<String?>,
    private val filteredChannelIndexById: Map<String?, Int>,
    private val shouldWindowGuide: Boolean,
    private val filteredChannels: List<EnrichedChannel>,
    private val guideWindowStartState: MutableIntState,
    private val guideWindowEndState: MutableIntState,
    private val focusZoneState: MutableState<LiveTvFocusZone>,
    private val focusSelectedChannelSignalState: MutableIntState,
    private val epgFocus: FocusRequester,
    private val lastZapAtMsState: MutableLongState,
    private val channelZapOrder: ChannelZapOrder,
    private val zapChannelIds: List<String>,
    private val visibleChannelsById: Map<String?, EnrichedChannel?>,
    private val variantGroups: Map<String, List<EnrichedChannel>>,
    private val filteredChannelsState: MutableState<List<EnrichedChannel>>,
    private val selectedCategoryTotalCount: Int,
    private val pagedLoadedLimitState: MutableIntState,
    private val hudEngagedState: MutableState<Boolean>,
    private val previousChannelIdState: MutableState<String?>,
    private val allDisplayChannels: List<EnrichedChannel>,
    private val hudHideSignalState: MutableState<Int>,
    private val playerIsBufferingState: MutableState<Boolean>,
    private val onBack: Function0<Unit>,
    private val returnToCallerOnFullscreenExitState: MutableState<Boolean>,
    private val pendingFocusAfterFullscreenExitState: MutableState<String?>,
) : (KeyEvent) -> Boolean {
    // Lets an instance be passed wherever a (KeyEvent) -> Boolean key callback is expected;
    // returning true consumes the key and false lets it bubble on.
    override fun invoke(event: KeyEvent): Boolean = handleFullscreenTvKey(event)

    // The order of the checks below is the priority order, so moving a block changes which feature
    // wins a shared key: Back, for example, closes the guide overlay before it can close the HUD
    // or leave fullscreen.
    private fun handleFullscreenTvKey(event: KeyEvent): Boolean {
        // Outside fullscreen every key passes through untouched, key-ups included.
        if (!isFullScreenState.value) return false
        // Only key-down is acted on, so each press triggers at most one action and the matching
        // key-up always bubbles.
        if (event.type != KeyEventType.KeyDown) return false

        // Fullscreen in-player guide overlay: BACK closes the overlay,
        // every other key passes through to it.
        if (fullscreenGuideOpenState.value) {
            // This check runs before the isFirst test, so a held Back closes the overlay on its
            // first event, and later repeats fall through to the rest of the chain once the
            // overlay flag is false.
            when (event.key) {
                Key.Back, Key.Escape -> {
                    fullscreenGuideOpenState.value = false
                    // Nudge the HUD back into view.
                    hudPokeSignalState.value = hudPokeSignalState.value + 1
                    return true
                }
                else -> return false
            }
        }

        // While the quick-zap picker is open it handles the keys itself.
        if (quickZapOpenState.value) return false

        // The platform event supplies the repeat count and the raw media key codes that the
        // Compose Key values here are not used for.
        val androidEv = event.nativeKeyEvent
        // A held key sends repeated key-downs with repeatCount 1, 2 and so on; most actions below
        // only fire when this is true, so holding a key runs its action once.
        val isFirst = androidEv.repeatCount == 0

        // -- Catch-up mode interception --------------------------------------
        // While archive is playing, the transport keys drive the player:
        //   * Space / play-pause toggles pause on the player
        //   * Rewind = seek back 30s
        //   * Fast-forward = seek forward 30s
        //   * Play / Pause resume or pause the player
        if (playingCatchupProgramState.value != null && isFirst) {
            val native = event.nativeKeyEvent
            when (native.keyCode) {
                // Fast-forward hands seekCatchupBy a step of 30_000 ms, with the catch-up anchor
                // offset and the position and reload states it needs.
                android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    seekCatchupBy(
                        exoPlayer, catchupUrlAnchorOffsetMs, playingChannel, playingCatchupProgramState,
                        hudPokeSignalState, playerPositionMsState, catchupPlaybackOffsetMsState,
                        lastPreparedStreamUrlState, catchupReloadSignalState, playerPlayWhenReadyState, 30_000L,
                    )
                    return true
                }
                // Rewind passes the same arguments with a step of -30_000 ms, meaning 30 seconds
                // back.
                android.view.KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    seekCatchupBy(
                        exoPlayer, catchupUrlAnchorOffsetMs, playingChannel, playingCatchupProgramState,
                        hudPokeSignalState, playerPositionMsState, catchupPlaybackOffsetMsState,
                        lastPreparedStreamUrlState, catchupReloadSignalState, playerPlayWhenReadyState, -30_000L,
                    )
                    return true
                }
                // Space and the play/pause key are treated as one toggle; repeats of these keys
                // are not intercepted here and go on down the chain.
                android.view.KeyEvent.KEYCODE_SPACE,
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    toggleCatchupPlayback(exoPlayer, playingCatchupProgramState, playerPlayWhenReadyState, hudPokeSignalState)
                    return true
                }
                // Unlike the toggle, play and pause call the player directly and only poke the
                // HUD, so pressing play on a playing stream just brings the HUD up.
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    exoPlayer.play()
                    hudPokeSignalState.value = hudPokeSignalState.value + 1
                    return true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    exoPlayer.pause()
                    hudPokeSignalState.value = hudPokeSignalState.value + 1
                    return true
                }
            }
        }

        // -- Digit input: build up a channel number ---------------------------
        if (isFirst) {
            // A null digit means the key is not a number key; because this runs before the
            // touch-device check, digits are handled on touch devices too.
            val digit = digitForTvKeyCode(androidEv.keyCode)
            if (digit != null) {
                hudPokeSignalState.value = hudPokeSignalState.value + 1
                // The HUD is poked before delegating, and whatever handleChannelNumberDigit
                // returns decides whether the digit key is consumed.
                return handleChannelNumberDigit(
                    digit = digit,
                    visibleEnrichedState = visibleEnrichedState,
                    lastChannelDigitAtState = lastChannelDigitAtState,
                    channelNumberBufferState = channelNumberBufferState,
                    rememberedChannelByCategory = rememberedChannelByCategory,
                    categoryScope = categoryScope,
                    lastGuideUserNavigationAtState = lastGuideUserNavigationAtState,
                    playingChannelIdState = playingChannelIdState,
                    focusedChannelIdState = focusedChannelIdState,
                    epgPrefetchAnchorIdState = epgPrefetchAnchorIdState,
                    playingCatchupProgramState = playingCatchupProgramState,
                    catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
                    fullscreenGuideOpenState = fullscreenGuideOpenState,
                    filteredChannelIndexById = filteredChannelIndexById,
                    shouldWindowGuide = shouldWindowGuide,
                    filteredChannels = filteredChannels,
                    guideWindowStartState = guideWindowStartState,
                    guideWindowEndState = guideWindowEndState,
                    focusZoneState = focusZoneState,
                    focusSelectedChannelSignalState = focusSelectedChannelSignalState,
                    epgFocus = epgFocus,
                    hudPokeSignalState = hudPokeSignalState,
                )
            }
        }

        // The remaining remote shortcuts are only handled on TV devices.
        if (isTouchDevice) return false

        // -- Channel zap: CH+/CH- and DPAD_UP/DPAD_DOWN -----------------------
        // CH+/CH- always zap channels; DPAD_UP/DPAD_DOWN only zap while no
        // catch-up program is playing.
        val zapDir = when (event.key) {
            Key.ChannelUp -> 1
            Key.ChannelDown -> -1
            // During catch-up, up and down map to 0, skip zapping and continue to the checks
            // below, so they end unconsumed unless a later block claims them.
            Key.DirectionUp -> if (playingCatchupProgramState.value == null) 1 else 0
            Key.DirectionDown -> if (playingCatchupProgramState.value == null) -1 else 0
            else -> 0
        }
        // Zap keys are consumed even on repeats, so holding CH+ or up never reaches other handlers
        // but also never zaps more than once per press.
        if (zapDir != 0) {
            // 150ms debounce between zaps.
            if (isFirst) {
                val now = System.currentTimeMillis()
                // Example: a zap at 1000 ms followed by a press at 1100 ms gives 100 < 150, so the
                // key is swallowed and the timestamp stays 1000; a press at 1160 gives 160, zaps
                // and stores 1160.
                if (now - lastZapAtMsState.longValue < 150) return true
                lastZapAtMsState.longValue = now
                // The zap helper gets both the filtered list and the paging state
                // (pagedLoadedLimitState, selectedCategoryTotalCount) along with the states it may
                // update for the new channel.
                zap(
                    direction = zapDir,
                    filteredChannels = filteredChannels,
                    channelZapOrder = channelZapOrder,
                    zapChannelIds = zapChannelIds,
                    visibleChannelsById = visibleChannelsById,
                    variantGroups = variantGroups,
                    filteredChannelsState = filteredChannelsState,
                    selectedCategoryTotalCount = selectedCategoryTotalCount,
                    filteredChannelIndexById = filteredChannelIndexById,
                    playingChannelIdState = playingChannelIdState,
                    pagedLoadedLimitState = pagedLoadedLimitState,
                    rememberedChannelByCategory = rememberedChannelByCategory,
                    categoryScope = categoryScope,
                    lastGuideUserNavigationAtState = lastGuideUserNavigationAtState,
                    focusedChannelIdState = focusedChannelIdState,
                    epgPrefetchAnchorIdState = epgPrefetchAnchorIdState,
                    playingCatchupProgramState = playingCatchupProgramState,
                    catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
                    fullscreenGuideOpenState = fullscreenGuideOpenState,
                )
                hudPokeSignalState.value = hudPokeSignalState.value + 1
            }
            return true
        }

        // When the HUD is not engaged, handle specific keys.
        if (isFirst && !hudEngagedState.value) {
            // Quick-zap picker: DPAD_LEFT opens it
            when (event.key) {
                // Left and right are only shortcuts while the HUD is not engaged; when it is
                // engaged they skip this block and end up unconsumed at the bottom of the chain.
                Key.DirectionLeft -> {
                    quickZapOpenState.value = true
                    return true
                }
                // Swap back to the previously viewed channel
                Key.DirectionRight -> {
                    // The helper reports whether a switch happened, and its result only controls
                    // the HUD poke.
                    val switched = tunePreviousChannel(
                        previousChannelIdState = previousChannelIdState,
                        visibleChannelsById = visibleChannelsById,
                        allDisplayChannels = allDisplayChannels,
                        rememberedChannelByCategory = rememberedChannelByCategory,
                        categoryScope = categoryScope,
                        lastGuideUserNavigationAtState = lastGuideUserNavigationAtState,
                        playingChannelIdState = playingChannelIdState,
                        focusedChannelIdState = focusedChannelIdState,
                        epgPrefetchAnchorIdState = epgPrefetchAnchorIdState,
                        playingCatchupProgramState = playingCatchupProgramState,
                        catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
                        fullscreenGuideOpenState = fullscreenGuideOpenState,
                    )
                    if (switched) {
                        hudPokeSignalState.value = hudPokeSignalState.value + 1
                    }
                    // Right is consumed even when no previous channel could be tuned, so it never
                    // reaches other handlers in this state.
                    return true
                }
            }
        }

        // OK / Enter: engage the HUD while it is not engaged.
        if (isFirst && !hudEngagedState.value) {
            when (event.key) {
                // Only the first press engages the HUD; once it is engaged, OK and Enter fall
                // through to the end and are left for other handlers.
                Key.DirectionCenter, Key.Enter -> {
                    hudEngagedState.value = true
                    hudPokeSignalState.value = hudPokeSignalState.value + 1
                    return true
                }
                else -> Unit
            }
        }

        // BACK (repeats are consumed without action):
        //   * HUD engaged? → just close the HUD, stay in fullscreen.
        //   * Catch-up playing? → return to live.
        //   * Otherwise → exit fullscreen.
        when (event.key) {
            Key.Back, Key.Escape -> {
                // Repeats skip every branch but still reach the return below, so holding Back
                // never exits fullscreen more than once.
                if (isFirst) {
                    // Closing an engaged HUD takes priority, then leaving catch-up, and only then
                    // leaving fullscreen, so from an engaged HUD during catch-up it takes three
                    // Back presses to exit.
                    if (hudEngagedState.value) {
                        hudEngagedState.value = false
                        hudHideSignalState.value = hudHideSignalState.value + 1
                    } else if (playingCatchupProgramState.value != null) {
                        // Catch-up playback: return to live.
                        returnCatchupToLive(
                            exoPlayer = exoPlayer,
                            playingCatchupProgramState = playingCatchupProgramState,
                            playingChannelIdState = playingChannelIdState,
                            catchupPlaybackOffsetMsState = catchupPlaybackOffsetMsState,
                            fullscreenGuideOpenState = fullscreenGuideOpenState,
                            lastPreparedStreamUrlState = lastPreparedStreamUrlState,
                            playerIsBufferingState = playerIsBufferingState,
                            hudPokeSignalState = hudPokeSignalState,
                        )
                    } else {
                        // exitFullScreenPlayback receives onBack and
                        // returnToCallerOnFullscreenExitState together with the focus states it
                        // may update when leaving fullscreen.
                        exitFullScreenPlayback(
                            onBack = onBack,
                            returnToCallerOnFullscreenExitState = returnToCallerOnFullscreenExitState,
                            fullscreenGuideOpenState = fullscreenGuideOpenState,
                            isFullScreenState = isFullScreenState,
                            playingChannelIdState = playingChannelIdState,
                            focusedChannelIdState = focusedChannelIdState,
                            hudPokeSignalState = hudPokeSignalState,
                            pendingFocusAfterFullscreenExitState = pendingFocusAfterFullscreenExitState,
                        )
                    }
                }
                // Back and Escape are always consumed in fullscreen, so they never reach the
                // system back handling from here.
                return true
            }
        }

        // Any key not claimed above bubbles on, including arrows and OK while the HUD is engaged
        // and up/down during catch-up.
        return false
    }
}
