/*
 * Wraps the screen-level function focusedChannelPreview as a zero-argument callable that returns a
 * Pair, so callers can get its result without passing the screen's state themselves. The
 * constructor captures ten values, and each invoke hands them on in the order the JVM descriptor
 * lists them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvNowNext
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Function reference to the local focusedChannelPreview of LiveTvScreen.
private class FocusedChannelPreviewRef(
    private val focusedChannelObject: Array<EnrichedChannel?>,
    private val visibleEnrichedState: MutableState<EnrichedChannels?>,
    private val filteredChannelIndexById: Map<String, Int>,
    private val filteredChannels: List<EnrichedChannel>,
    private val currentNowNext: IptvNowNext,
    private val effectiveGuideNowNext: HashMap<String, IptvNowNext>,
    private val focusZone: MutableState<LiveTvFocusZone>,
    private val focusedChannelId: MutableState<String?>,
    private val playingChannelId: MutableState<String?>,
    private val guideClockMillis: State<Long>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "focusedChannelPreview",
    "LiveTvScreen\$focusedChannelPreview([Lcom/zenvaria/tv/ui/screens/tv/live/EnrichedChannel;Landroidx/compose/runtime/MutableState;Ljava/util/Map;Ljava/util/List;Lcom/zenvaria/tv/data/model/IptvNowNext;Ljava/util/HashMap;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/State;)Lkotlin/Pair;",
    0
), () -> Pair<*, *> {
    /**
     * The callee reads the state holders and the focusedChannelObject array when the call runs, so
     * their latest contents apply. The map, list and now-next values stay as they were at
     * construction. The result is a star-projected Pair, so callers must cast its parts.
     */
    override fun invoke(): Pair<*, *> {
        return focusedChannelPreview(
            focusedChannelObject, visibleEnrichedState, filteredChannelIndexById, filteredChannels, currentNowNext, effectiveGuideNowNext, focusZone, focusedChannelId, playingChannelId, guideClockMillis
        )
    }
}
