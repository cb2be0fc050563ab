/*
 * Exposes playAddonSource as a two-argument function value with the same captured inputs and
 * forwarding as PlayAddonSourceRef, and each instance keeps its own captured set. The constructor
 * takes the installed sports addons and a Context. It also takes state for the playing, focused
 * and prefetch-anchor channels, and the program-action dialog with its lookup job, guard and
 * progress flag. The rest are the catch-up program and offset, and the full-screen guide and HUD
 * signals.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Job

// Function reference to the local playAddonSource of LiveTvScreen.
private class PlayAddonSourceRef2(
    private val sportsAddonInstallations: List<Addon>,
    private val context: Context,
    private val retainedPlayingChannel: MutableState<EnrichedChannel?>,
    private val rememberedChannelByCategory: Map<String, String>,
    private val categoryScope: String,
    private val programActionLookupJob: Array<Job?>,
    private val programActionLookupGuard: EpgVodLookupGuard,
    private val programActionDialog: MutableState<ProgramActionData?>,
    private val programActionVodMatch: MutableState<MediaItem?>,
    private val programActionLookupInProgress: MutableState<Boolean>,
    private val lastGuideUserNavigationAt: MutableLongState,
    private val playingChannelId: MutableState<String?>,
    private val focusedChannelId: MutableState<String?>,
    private val epgPrefetchAnchorId: MutableState<String?>,
    private val playingCatchupProgram: MutableState<IptvProgram?>,
    private val catchupPlaybackOffsetMs: MutableLongState,
    private val fullscreenGuideOpen: MutableState<Boolean>,
    private val isFullScreen: MutableState<Boolean>,
    private val hudPokeSignal: MutableState<Int>,
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "playAddonSource",
    "LiveTvScreen\$playAddonSource(Ljava/util/List;Landroid/content/Context;Landroidx/compose/runtime/MutableState;Ljava/util/Map;Ljava/lang/String;[Lkotlinx/coroutines/Job;Lcom/zenvaria/tv/ui/screens/tv/live/EpgVodLookupGuard;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lcom/zenvaria/tv/data/model/SportsAddonEvent;Lcom/zenvaria/tv/data/repository/SportsAddonStream;)V",
    0
), (SportsAddonEvent, SportsAddonStream) -> Unit {
    // Calling it only forwards; any choice of addon, any stream handling and any state change
    // happen inside playAddonSource. The list of installations, the category map and categoryScope
    // are read-only fields here, so changing them needs a new instance.
    override fun invoke(event: SportsAddonEvent, stream: SportsAddonStream) {
        // The event and stream go last, after all captured values, in the positions the descriptor
        // gives the SportsAddonEvent and SportsAddonStream types. Reordering either side leaves
        // the descriptor describing a different signature.
        playAddonSource(
            sportsAddonInstallations, context, retainedPlayingChannel, rememberedChannelByCategory, categoryScope, programActionLookupJob, programActionLookupGuard, programActionDialog, programActionVodMatch, programActionLookupInProgress, lastGuideUserNavigationAt, playingChannelId, focusedChannelId, epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen, isFullScreen, hudPokeSignal, event, stream
        )
    }
}
