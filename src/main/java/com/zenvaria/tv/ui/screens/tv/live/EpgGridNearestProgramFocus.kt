package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Brings the channel row into view, then tries once per frame, up to eight times, to focus
 * the program of [channel] nearest to [anchorStartMin].
 */
internal suspend fun CoroutineScope.requestNearestProgramFocus(
    rowIdx: Int,
    channelListState: LazyListState,
    anchorStartMin: Int,
    preferLive: Boolean,
    channels: List<EnrichedChannel>,
    programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    channel: EnrichedChannel
) {
    // The scroll runs in its own coroutine so the focus attempts start without waiting for it;
    // until the row is composed its requesters may not be registered yet.
    launch { channelListState.scrollToItem(rowIdx) }
    repeat(8) {
        val targetIdx = nearestProgramIndex(
            channels,
            programFocusTargets,
            rowIdx,
            anchorStartMin,
            preferLive
        )
        val requester = targetIdx?.let { idx ->
            programFocusRequesters[channel.id]?.getOrNull(idx.toInt())
        }
        // A requester that throws, for example one not yet attached, counts as a miss and is
        // retried on the next frame. After eight misses the function returns without focusing
        // anything.
        if (requester != null && runCatching { requester.requestFocus() }.isSuccess) return
        // Waiting one frame lets composition register the row's requesters before the next try.
        withFrameNanos { }
    }
}
