/*
 * Handles full-screen remote actions by writing the live screen's shared state holders instead of
 * returning new state. Each channel change goes through tune, which leaves catch-up, closes the
 * full-screen guide and sets the playing, focused and EPG prefetch ids to one channel; digit entry
 * only buffers the typed number. Catch-up actions act on the ExoPlayer directly, and each one
 * raises hudPokeSignalState, a counter whose increase is the signal. The zap order lives in a
 * mutable ChannelZapOrder holder that updateZapOrder replaces as a whole.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.IptvProgram

/** Where the focus of the live screen is: the top bar, the category sidebar or the guide. */
enum class LiveTvFocusZone { TOPBAR, SIDEBAR, GUIDE }

/** The channel ids in the order Up/Down and CH+/CH- move through while full screen. */
class ChannelZapOrder(var ids: List<String> = emptyList())

/** Takes the channel ids of the shown list as the zap order. */
fun updateZapOrder(order: ChannelZapOrder, channels: List<EnrichedChannel>) {
    /**
     * The list is replaced rather than edited, so the ids zap reads are one complete snapshot.
     */
    order.ids = channels.map { it.id }
}

/**
 * The navigation time is stamped, then catch-up is cleared (no programme, offset 0) and the guide
 * is closed before the ids change, so the new channel never inherits the old catch-up state.
 */
private fun tune(
    channelId: String,
    rememberedChannelByCategory: Map<String, String>,
    categoryScope: String?,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
) {
    lastGuideUserNavigationAtState.longValue = System.currentTimeMillis()
    playingCatchupProgramState.value = null
    catchupPlaybackOffsetMsState.longValue = 0L
    fullscreenGuideOpenState.value = false
    playingChannelIdState.value = channelId
    focusedChannelIdState.value = channelId
    epgPrefetchAnchorIdState.value = channelId
}

/** Moves the playing channel [direction] steps along the zap order (wrapping), or the shown list without one. */
fun zap(
    direction: Int,
    filteredChannels: List<EnrichedChannel>,
    channelZapOrder: ChannelZapOrder,
    zapChannelIds: List<String>,
    visibleChannelsById: Map<String?, EnrichedChannel?>,
    variantGroups: Map<String, List<EnrichedChannel>>,
    filteredChannelsState: MutableState<List<EnrichedChannel>>,
    selectedCategoryTotalCount: Int,
    filteredChannelIndexById: Map<String?, Int>,
    playingChannelIdState: MutableState<String?>,
    pagedLoadedLimitState: MutableIntState,
    rememberedChannelByCategory: Map<String, String>,
    categoryScope: String?,
    lastGuideUserNavigationAtState: MutableLongState,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
) {
    // The caller's zap ids win, then the stored order, then the shown list; if all three are empty
    // there is nothing to zap to.
    val ids = zapChannelIds.ifEmpty { channelZapOrder.ids }.ifEmpty { filteredChannels.map { it.id } }
    if (ids.isEmpty()) return
    // When the playing id is missing, a forward step keeps -1, so +1 lands on index 0, while a
    // backward step starts from 0.
    val at = ids.indexOf(playingChannelIdState.value).let { if (it < 0 && direction < 0) 0 else it }
    // floorMod keeps the index in 0 until size even for negative sums. With 5 ids: at 0 going -1
    // gives 4, and at 4 going +1 gives 0.
    val next = ids[Math.floorMod(at + direction, ids.size)]
    // The list shown may be a page of the category: let it grow to the channel zapped to.
    filteredChannelIndexById[next]?.let { if (it >= pagedLoadedLimitState.intValue) pagedLoadedLimitState.intValue = (it + 1).coerceAtMost(selectedCategoryTotalCount) }
    tune(
        next, rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAtState, playingChannelIdState,
        focusedChannelIdState, epgPrefetchAnchorIdState, playingCatchupProgramState, catchupPlaybackOffsetMsState, fullscreenGuideOpenState,
    )
}

/** Tunes the channel played before this one; false when there is none to go back to. */
fun tunePreviousChannel(
    previousChannelIdState: MutableState<String?>,
    visibleChannelsById: Map<String?, EnrichedChannel?>,
    allDisplayChannels: List<EnrichedChannel>,
    rememberedChannelByCategory: Map<String, String>,
    categoryScope: String?,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
): Boolean {
    val previous = previousChannelIdState.value ?: return false
    if (previous == playingChannelIdState.value) return false
    // The previous id is refused when it is already playing or is neither visible nor among all
    // display channels; only an id that passes every check is tuned.
    if (visibleChannelsById[previous] == null && allDisplayChannels.none { it.id == previous }) return false
    tune(
        previous, rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAtState, playingChannelIdState,
        focusedChannelIdState, epgPrefetchAnchorIdState, playingCatchupProgramState, catchupPlaybackOffsetMsState, fullscreenGuideOpenState,
    )
    return true
}

/** A digit typed full screen: it joins the channel number being typed, which the screen tunes after a pause. */
fun handleChannelNumberDigit(
    digit: Int,
    visibleEnrichedState: MutableState<EnrichedChannels>,
    lastChannelDigitAtState: MutableState<Long>,
    channelNumberBufferState: MutableState<String>,
    rememberedChannelByCategory: Map<String, String>,
    categoryScope: String?,
    lastGuideUserNavigationAtState: MutableLongState,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    epgPrefetchAnchorIdState: MutableState<String?>,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    filteredChannelIndexById: Map<String?, Int>,
    shouldWindowGuide: Boolean,
    filteredChannels: List<EnrichedChannel>,
    guideWindowStartState: MutableIntState,
    guideWindowEndState: MutableIntState,
    focusZoneState: MutableState<LiveTvFocusZone>,
    focusSelectedChannelSignalState: MutableIntState,
    epgFocus: FocusRequester,
    hudPokeSignalState: MutableState<Int>,
): Boolean {
    lastChannelDigitAtState.value = System.currentTimeMillis()
    // Only the last four digits are kept: typing 1, 2, 3, 4, 5 leaves "2345".
    channelNumberBufferState.value = (channelNumberBufferState.value + digit).takeLast(4)
    // The key always counts as handled, even though the tuning happens later.
    return true
}

/** Seeks catch-up playback by [deltaMs] within the programme. */
fun seekCatchupBy(
    exoPlayer: ExoPlayer,
    catchupUrlAnchorOffsetMs: Long,
    playingChannel: EnrichedChannel?,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    hudPokeSignalState: MutableState<Int>,
    playerPositionMsState: MutableLongState,
    catchupPlaybackOffsetMsState: MutableLongState,
    lastPreparedStreamUrlState: MutableState<String?>,
    catchupReloadSignalState: MutableIntState,
    playerPlayWhenReadyState: MutableState<Boolean>,
    deltaMs: Long,
) {
    // Seeking applies only during catch-up; during live playback nothing happens.
    val program = playingCatchupProgramState.value ?: return
    val length = program.endUtcMillis - program.startUtcMillis
    // The target is a position within the programme: anchor plus player position plus delta,
    // clamped to 0..length, with a negative length taken as 0. Example: anchor 600_000, player
    // 120_000, delta 30_000 and length 3_600_000 give 750_000.
    val position = (catchupUrlAnchorOffsetMs + exoPlayer.currentPosition + deltaMs).coerceIn(0L, length.coerceAtLeast(0L))
    playerPositionMsState.longValue = position
    // The player's timeline starts at the anchor, so the anchor is subtracted again (750_000
    // becomes 150_000). A target before the anchor clamps to the player's start.
    exoPlayer.seekTo((position - catchupUrlAnchorOffsetMs).coerceAtLeast(0L))
    hudPokeSignalState.value = hudPokeSignalState.value + 1
}

/** Pauses or resumes catch-up playback. */
fun toggleCatchupPlayback(
    exoPlayer: ExoPlayer,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    playerPlayWhenReadyState: MutableState<Boolean>,
    hudPokeSignalState: MutableState<Int>,
) {
    if (playingCatchupProgramState.value == null) return
    exoPlayer.playWhenReady = !exoPlayer.playWhenReady
    // The state mirrors the player's flag after the toggle instead of a separately computed value,
    // so the two cannot drift apart.
    playerPlayWhenReadyState.value = exoPlayer.playWhenReady
    hudPokeSignalState.value = hudPokeSignalState.value + 1
}

/** Leaves catch-up for the channel's live stream (the screen prepares it again). */
fun returnCatchupToLive(
    exoPlayer: ExoPlayer,
    playingCatchupProgramState: MutableState<IptvProgram?>,
    playingChannelIdState: MutableState<String?>,
    catchupPlaybackOffsetMsState: MutableLongState,
    fullscreenGuideOpenState: MutableState<Boolean>,
    lastPreparedStreamUrlState: MutableState<String?>,
    playerIsBufferingState: MutableState<Boolean>,
    hudPokeSignalState: MutableState<Int>,
) {
    // The catch-up stream is stopped before the state changes, so it does not keep playing while
    // the live stream is prepared.
    exoPlayer.stop()
    playingCatchupProgramState.value = null
    catchupPlaybackOffsetMsState.longValue = 0L
    fullscreenGuideOpenState.value = false
    // A null address never equals a stream URL, so prepareStream's same-address check cannot skip
    // the next prepare.
    lastPreparedStreamUrlState.value = null
    // Buffering is shown until the player's state callbacks report otherwise.
    playerIsBufferingState.value = true
    hudPokeSignalState.value = hudPokeSignalState.value + 1
}

/** Back out of full screen: to the caller when it opened the screen full screen, else to the guide on the playing channel. */
fun exitFullScreenPlayback(
    onBack: () -> Unit,
    returnToCallerOnFullscreenExitState: MutableState<Boolean>,
    fullscreenGuideOpenState: MutableState<Boolean>,
    isFullScreenState: MutableState<Boolean>,
    playingChannelIdState: MutableState<String?>,
    focusedChannelIdState: MutableState<String?>,
    hudPokeSignalState: MutableState<Int>,
    pendingFocusAfterFullscreenExitState: MutableState<String?>,
) {
    fullscreenGuideOpenState.value = false
    // The flag is cleared before onBack, so it acts only once and a later exit returns to the
    // guide.
    if (returnToCallerOnFullscreenExitState.value) {
        returnToCallerOnFullscreenExitState.value = false
        onBack()
        return
    }
    isFullScreenState.value = false
    focusedChannelIdState.value = playingChannelIdState.value
    // The playing id becomes both the focused id and the pending focus target, so the guide comes
    // back on the channel that was playing.
    pendingFocusAfterFullscreenExitState.value = playingChannelIdState.value
}
