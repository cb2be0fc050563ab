/*
 * Draws one row of the live TV guide for the item at a given index. The row has a fixed-width
 * channel cell, a 1dp divider, and a horizontally scrolling strip of programmes. The class is
 * built once with the grid's data, shared focus state and callbacks, and invoke is then called
 * with each row's index. The row writes its own FocusRequester into channelFocusRequesters. It
 * hands that map, the other shared mutable focus holders and the channel window paging callbacks
 * to top-level navigation helpers, so key moves and focus changes from any row update the same
 * state. Guide data comes from merging nowNext and indexedGuideNowNext for the channel, then
 * cutting the result to the visible time window.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.ui.focus.arvioManualBringIntoViewBoundary
import com.zenvaria.tv.util.LocalDeviceType

import kotlinx.coroutines.Job

/**
 * Holds everything a guide row needs, so the per-item call only has to supply an index. items is
 * indexed by that index, while channels, channelWindowOffset and safeTotalChannelCount are passed
 * to the navigation helpers, which move focus and request paging.
 */
private class ChannelRowItemContent(
    private val items: List<EnrichedChannel>,
    private val scrollResetKey: String,
    private val focusMode: EpgGridFocusMode,
    private val channels: List<EnrichedChannel>,
    private val selectedChannelId: String?,
    private val nowNext: Map<String, IptvNowNext>,
    private val indexedGuideNowNext: Map<String, IptvNowNext>,
    private val clockTickMillis: Long,
    private val windowStartMillis: Long,
    private val windowEndMillis: Long,
    private val rowHeight: androidx.compose.ui.unit.Dp,
    private val activeChannelFocusId: androidx.compose.runtime.MutableState<String?>,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val playingChannelId: String?,
    private val playbackQuality: LivePlaybackQuality,
    private val favorites: Set<String>,
    private val compact: Boolean,
    private val variantCountFor: (EnrichedChannel) -> Int,
    private val gridFocused: Boolean,
    private val channelColumnWidth: androidx.compose.ui.unit.Dp,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelFocusRequester: FocusRequester,
    private val onChannelSelect: (EnrichedChannel) -> Unit,
    private val onChannelLongPress: (EnrichedChannel, String?) -> Unit,
    private val onMoveLeftFromChannels: () -> Unit,
    private val onEnterEpg: (String?) -> Unit,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: () -> Unit,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val channelListState: LazyListState,
    private val activeChannelFocusIndex: androidx.compose.runtime.MutableIntState,
    private val pendingChannelFocusId: androidx.compose.runtime.MutableState<String?>,
    private val channelIndexById: HashMap<String, Int>,
    private val onChannelFocused: (EnrichedChannel) -> Unit,
    private val hScroll: androidx.compose.foundation.ScrollState,
    private val focusJob: androidx.compose.runtime.MutableState<Job?>,
    private val programFocusTargets: LinkedHashMap<String, ProgramFocusTarget>,
    private val programFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val hasGuideSource: Boolean,
    private val indexedGuideLoadedIds: Set<String>,
    private val epgLoadingChannelIds: Set<String>,
    private val isGuideBackfillLoading: Boolean,
    private val epgAttemptedChannelIds: Set<String>,
    private val totalWidth: androidx.compose.ui.unit.Dp,
    private val pxPerMin: Float,
    private val onExitEpg: (String?) -> Unit,
    private val onProgramSelect: (Prog, String) -> Unit,
    private val onProgramFocused: (String?, Long) -> Unit,
    private val renderWindow: androidx.compose.runtime.State<GuideRenderWindow>,
) {
    
    @androidx.compose.runtime.Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // Throws if i is outside items, so callers must pass an index within its bounds.
        val ch = items[i]
        val isSelected = ch.id == selectedChannelId
        val quality = displayQuality(ch, playbackQuality)
        val isFav = ch.id in favorites
        // Odd rows get the alternate background in both the channel cell and the programme strip.
        // For example, i = 3 gives alt = true and i = 4 gives false.
        val alt = i % 2 == 1
        val showLogos = !compact
        val variantCount = variantCountFor(ch)
        // Keyed on the channel id, so a lazy slot reused for a different channel gets a fresh
        // requester instead of keeping the old channel's one.
        val focusRequester = remember(ch.id) { FocusRequester() }
        // derivedStateOf reads activeChannelFocusId.value, so the row recomposes only when its own
        // focused state flips. focusMode is a plain value, so it is part of the remember keys to
        // keep the captured value current.
        val isLocallyFocused by remember(ch.id, scrollResetKey, focusMode) {
            derivedStateOf { activeChannelFocusId.value == ch.id && focusMode == EpgGridFocusMode.Channels }
        }
        // Picks the one row that carries selectedChannelFocusRequester. That is the row holding
        // active focus if there is one. Otherwise it is the selected channel, or failing that the
        // first channel. Example: with no active focus, no selection and the first channel "a",
        // only row "a" is the anchor. The keys include the selection and the first id because the
        // lambda captures them.
        val isFocusAnchor by remember(ch.id, scrollResetKey, selectedChannelId, channels.firstOrNull()?.id) {
            derivedStateOf { activeChannelFocusId.value == ch.id || (activeChannelFocusId.value == null && ch.id == (selectedChannelId ?: channels.firstOrNull()?.id)) }
        }
        // Register / unregister this channel's FocusRequester in the shared map
        // used for targeted cross-item focus requests.
        DisposableEffect(ch.id, focusRequester) {
            channelFocusRequesters[ch.id] = focusRequester
            onDispose {
                // Removes the entry only if it is still this effect's requester, so disposing an
                // old effect cannot drop a requester that a newer composition registered for the
                // same id.
                if (channelFocusRequesters[ch.id] === focusRequester) {
                    channelFocusRequesters.remove(ch.id)
                }
            }
        }

        val nextProgrammes = nowNext[ch.id]
        val guideSlice = indexedGuideNowNext[ch.id]
        // Keyed on the two map entries and the clock tick, so the merge runs again when either
        // guide source changes for this channel or time moves on.
        val liveGuide = remember(ch.id, nextProgrammes, guideSlice, clockTickMillis) {
            mergeGuideSlices(nowNext[ch.id], indexedGuideNowNext[ch.id], clockTickMillis)
        }
        val programmes = remember(liveGuide, windowStartMillis, windowEndMillis) {
            // With no merged guide the row gets an empty programme list, and the placeholder text
            // below is shown.
            liveGuide?.let { programsInWindow(it, windowStartMillis, windowEndMillis) } ?: emptyList()
        }
        // Passed to requestFocusForChannelRight, which uses it to decide how a right key press
        // from the channel cell is handled.
        val hasPrograms = remember(ch, programmes, clockTickMillis) {
            hasFocusablePrograms(ch, programmes, clockTickMillis)
        }
        // Touch devices skip the manual bring-into-view boundary; only key-driven devices apply
        // it.
        val isTouchDevice = LocalDeviceType.current.isTouchDevice

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .then(
                    if (!isTouchDevice) Modifier.arvioManualBringIntoViewBoundary()
                    else Modifier
                )
                .semantics(mergeDescendants = false) {
                    // Marks the row as a traversal group, so accessibility services move through
                    // the channel cell and its programmes together before going to the next row.
                    isTraversalGroup = true
                },
            verticalAlignment = Alignment.Top
        ) {
            // The playing indicator follows playingChannelId whenever something is playing, and
            // falls back to the selection otherwise. For example, if "x" is playing and row "y" is
            // selected, row "y" is not marked. The cell's modifier can attach up to three
            // requesters: its own, firstChannelFocusRequester at i == 0, and
            // selectedChannelFocusRequester when this row is the focus anchor.
            ChannelRow(
                ch,
                clockTickMillis,
                liveGuide,
                if (playingChannelId != null) ch.id == playingChannelId else isSelected,
                isFav,
                alt,
                { onChannelSelect(ch) },
                { onChannelLongPress(ch, it) },
                onMoveLeftFromChannels,
                {
                    // Right key from the channel cell: moves focus into this channel's programmes,
                    // using the shared focus maps, the window paging callbacks and focusJob.
                    requestFocusForChannelRight(
                        hasPrograms, clockTickMillis, windowStartMillis, onEnterEpg,
                        ch, i, channels, scope, channelWindowOffset,
                        onRequestPreviousChannels, safeTotalChannelCount, onRequestNextChannels,
                        focusJob, programFocusTargets, programFocusRequesters,
                        channelListState, channelFocusRequesters, firstChannelFocusRequester,
                        selectedChannelId, selectedChannelFocusRequester,
                        activeChannelFocusId, activeChannelFocusIndex, pendingChannelFocusId
                    )
                },
                {
                    // Up key: the helper finds the target row from channelIndexById and the window
                    // offset, and may page the channel window.
                    requestFocusForChannelUp(
                        selectedChannelId, channelIndexById, channelWindowOffset,
                        onRequestPreviousChannels, channels, onRequestNextChannels,
                        activeChannelFocusId, channelFocusRequesters, firstChannelFocusRequester,
                        selectedChannelFocusRequester, scope, safeTotalChannelCount,
                        activeChannelFocusIndex, pendingChannelFocusId, focusJob, channelListState
                    )
                },
                {
                    // Down key: takes the same inputs as the up handler and moves focus to the
                    // next row, paging the window when needed.
                    requestFocusForChannelDown(
                        selectedChannelId, channelIndexById, channelWindowOffset,
                        onRequestPreviousChannels, channels, onRequestNextChannels,
                        activeChannelFocusId, channelFocusRequesters, firstChannelFocusRequester,
                        selectedChannelFocusRequester, scope, safeTotalChannelCount,
                        activeChannelFocusIndex, pendingChannelFocusId, focusJob, channelListState
                    )
                },
                {
                    // Runs when the channel cell gains focus. It records this channel and index in
                    // the shared focus state and may request the previous or next window page.
                    onChannelRowFocused(
                        ch, i, onChannelFocused, pendingChannelFocusId,
                        activeChannelFocusId, activeChannelFocusIndex,
                        channelWindowOffset, onRequestPreviousChannels, channels,
                        safeTotalChannelCount, onRequestNextChannels
                    )
                },
                variantCount,
                rowHeight,
                gridFocused && isLocallyFocused,
                quality,
                showLogos,
                Modifier
                    .width(channelColumnWidth)
                    .testTag("iptv-channel:${ch.id}")
                    .background(LiveColors.PanelDeep)
                    .focusRequester(focusRequester)
                    .then(if (i == 0) Modifier.focusRequester(firstChannelFocusRequester) else Modifier)
                    .then(if (isFocusAnchor) Modifier.focusRequester(selectedChannelFocusRequester) else Modifier)
            )
            // A 1dp vertical divider between the channel column and the programme strip.
            Box(
                Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(LiveColors.divider)
            )
            // weight(1f) gives the strip all the width left after the channel column. Every row
            // rendered through this instance scrolls with the same hScroll.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .horizontalScroll(hScroll)
            ) {
                // True while a guide source exists but this channel's indexed guide has not loaded
                // yet.
                val waitingForIndexedGuide = hasGuideSource && ch.id !in indexedGuideLoadedIds
                val waitingForLoadedGuide =
                    hasGuideSource && programmes.isEmpty() && (ch.id in epgLoadingChannelIds || isGuideBackfillLoading)
                // True when the merged guide has any entry at all (now, next, later, upcoming or
                // recent), even if none fall inside the window.
                val hasAnyGuide = liveGuide?.let { it.now != null || it.next != null || it.later != null || it.upcoming.isNotEmpty() || it.recent.isNotEmpty() } == true
                val alreadyFetched = ch.id in epgAttemptedChannelIds
                // The channel can only be matched to guide data if it has an epgId or a tvgName.
                val hasQueryTokens = !ch.source.epgId.isNullOrBlank() || !ch.source.tvgName.isNullOrBlank()
                // Text shown in the row when no programme can be drawn; the first matching state wins.
                val placeholderText = when {
                    // Order matters here. With a guide source, no programmes in the window and a
                    // load running, the loading text wins even for a channel that has no epgId or
                    // tvgName.
                    waitingForLoadedGuide -> stringResource(R.string.live_placeholder_loading_guide)
                    !hasQueryTokens -> stringResource(R.string.live_empty_no_programme)
                    // An empty string is used when some guide data exists but no programmes fall
                    // inside the window.
                    hasAnyGuide -> ""
                    waitingForIndexedGuide -> stringResource(R.string.live_placeholder_guide_pending)
                    hasGuideSource -> if (!alreadyFetched && waitingForIndexedGuide) stringResource(R.string.live_placeholder_guide_pending) else stringResource(R.string.live_placeholder_no_guide_matched)
                    else -> stringResource(R.string.live_placeholder_no_guide_source)
                }
                // Passed to ProgramsRow separately from placeholderText, so it has its own
                // no-programme text.
                val emptyText = stringResource(R.string.live_empty_no_programme)
                // renderWindow.value is read here, so this row recomposes when the render window
                // changes. The scroll offset is passed as a lambda, so hScroll.value is read only
                // when ProgramsRow calls it. The programme select, left and back handlers receive
                // the same shared focus state as the channel cell handlers.
                ProgramsRow(
                    ch,
                    programmes,
                    placeholderText,
                    emptyText,
                    clockTickMillis,
                    windowStartMillis,
                    windowEndMillis,
                    totalWidth,
                    pxPerMin,
                    alt,
                    false,
                    focusMode == EpgGridFocusMode.Epg,
                    rowHeight,
                    renderWindow.value,
                    { hScroll.value },
                    { programme ->
                        handleProgramSelect(
                            programme, onExitEpg, ch, onProgramSelect, i, channels,
                            channelFocusRequesters, firstChannelFocusRequester,
                            selectedChannelId, selectedChannelFocusRequester, scope,
                            channelWindowOffset, onRequestPreviousChannels,
                            safeTotalChannelCount, onRequestNextChannels,
                            activeChannelFocusId, activeChannelFocusIndex,
                            pendingChannelFocusId, focusJob, channelListState
                        )
                    },
                    { focused ->
                        onProgramFocusedChanged(
                            focusMode,
                            onChannelFocused,
                            ch,
                            onProgramFocused,
                            focused
                        )
                    },
                    { programStartMillis, scrollX ->
                        onMoveLeftToActivePrograms(
                            programStartMillis, scrollX, channels, clockTickMillis, onExitEpg,
                            nowNext, indexedGuideNowNext, windowStartMillis, windowEndMillis,
                            scope, channelWindowOffset, onRequestPreviousChannels,
                            safeTotalChannelCount, onRequestNextChannels, focusJob,
                            programFocusTargets, programFocusRequesters, channelListState,
                            channelFocusRequesters, firstChannelFocusRequester,
                            selectedChannelId, selectedChannelFocusRequester,
                            activeChannelFocusId, activeChannelFocusIndex, pendingChannelFocusId
                        )
                    },
                    {
                        // Back from the programme strip: exits the EPG and returns focus to this
                        // row's channel cell, using the same shared focus state as the other
                        // handlers.
                        onProgramsBack(
                            onExitEpg, ch, i, channels, channelFocusRequesters,
                            firstChannelFocusRequester, selectedChannelId,
                            selectedChannelFocusRequester, scope, channelWindowOffset,
                            onRequestPreviousChannels, safeTotalChannelCount,
                            onRequestNextChannels, activeChannelFocusId,
                            activeChannelFocusIndex, pendingChannelFocusId,
                            focusJob, channelListState
                        )
                    },
                    i,
                    programFocusRequesters,
                    programFocusTargets,
                )
            }
        }
    }

}
