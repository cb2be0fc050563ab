package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.screens.tv.TvUiState
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Drives a Sports scan over the cached guide. Stored channels are classified
 * by group title (falling back to the channel name), then guide rows are
 * read in batches of 8192 channel ids and collected into a [SportsEventIndex].
 *
 * Filters:
 *   * Adult channels are always excluded.
 *   * Hidden + restricted playlist groups are excluded too.
 *
 * Returns null while the guide index is not ready.
 */
internal suspend fun collectSportsEvents(
    viewModel: TvViewModel,
    hiddenGroups: Set<String>,
    restrictedGroups: Set<String>,
    allDisplayChannels: List<EnrichedChannel>,
    guideClockMillis: State<Long>,
    state: State<TvUiState>,
    selectedProviderId: MutableState<String>
): List<SportsGuideEvent>? {
    // Start time for the elapsed figure in the final log line.
    val t0 = SystemClock.elapsedRealtime()
    // Captured for the non-suspending repository visitors below.
    val scanContext = coroutineContext
    // Poll the cached guide index up to four times, 500 ms apart, before
    // trusting an empty result.
    var cachedGuideReady = false
    var cachedGuideChannelIds: Set<String> = emptySet()
    for (attempt in 0 until 4) {
        // The window runs from the guide clock to 48 hours later: 2 × 24 × 60 × 60 × 1000 =
        // 172,800,000 ms.
        cachedGuideChannelIds = viewModel.iptvRepository.cachedGuideChannelIds(
            guideClockMillis.value,
            guideClockMillis.value + 2L * 24L * 60L * 60L * 1000L
        )
        // A channel counts if it has any now, next, later or upcoming entry.
        val nowNextCount = state.value.snapshot.nowNext.count {
            it.value.now != null || it.value.next != null || it.value.later != null || it.value.upcoming.isNotEmpty()
        }
        val shouldWait = shouldWaitForSportsGuide(
            cachedGuideChannelIds.size,
            nowNextCount,
            state.value.snapshot.channels.size > 10_000
        )
        if (!shouldWait) {
            cachedGuideReady = true
            break
        }
        // There is no delay after the last attempt, so the whole wait is at most 1,500 ms.
        if (attempt < 3) delay(500)
    }
    // Null, not an empty list, tells the caller the guide was not ready. An empty schedule is
    // never returned for that case.
    if (!cachedGuideReady) {
        System.err.println("[Sports-Scan] waiting for guide index; no empty schedule cached")
        return null
    }
    // Sport classification per group title and per channel id.
    val classifiedGroupSports = HashMap<String, GuideSport?>()
    val classifiedChannelSports = HashMap<String, GuideSport?>()
    val sportCandidates = LinkedHashSet<String>()
    val selectChannelOnlyCandidates = LinkedHashSet<String>()

    // Hidden and restricted groups are excluded from the scan.
    val excluded = hiddenGroups.union(restrictedGroups)
    // "source:all" and "all" both mean no playlist filter.
    val playlistFilter = selectedProviderId.value.removePrefix("source:").takeIf { it != "all" }
    // Classify stored channels by group title, falling back to the channel name.
    viewModel.iptvRepository.visitStoredChannelLabels(playlistFilter) { id, name, group ->
        scanContext.ensureActive()
        // A channel is excluded by either its playlist-scoped group key or its bare group title.
        // The title is trimmed only for the key.
        if (PlaylistGroupKey.build(id.channelPlaylistId(), group.trim()) !in excluded &&
            group !in excluded &&
            (id in cachedGuideChannelIds || id in state.value.snapshot.nowNext)
        ) {
            // A null result is stored too. Checking the key, not the value, classifies each title
            // only once, even when it has no sport.
            if (group !in classifiedGroupSports) {
                classifiedGroupSports[group] = sportsChannelSport(group)
            }
            // The channel name is used only when the group title yields no sport.
            val channelSport = classifiedGroupSports[group] ?: sportsChannelSport(name)
            classifiedChannelSports[id] = channelSport
            when {
                channelSport != null -> sportCandidates.add(id)
                // Channels with no sport are kept only if they have cached guide rows.
                // Now/next-only channels without a sport are dropped here.
                id in cachedGuideChannelIds -> selectChannelOnlyCandidates.add(id)
            }
        }
    }
    // Displayed channels with guide data are candidates too.
    val candidateIds = allDisplayChannels
        .asSequence()
        .filter { ch ->
            !ch.isAdult &&
                !isHiddenPlaylistGroup(ch, hiddenGroups) &&
                !isRestrictedPlaylistGroup(ch, restrictedGroups) &&
                (ch.id in cachedGuideChannelIds || state.value.snapshot.nowNext.containsKey(ch.id))
        }
        .map { it.id }
        .toList()
    // The LinkedHashSet drops duplicates and keeps first-seen order: classified channels, then
    // displayed channels, then channel-only channels.
    sportCandidates.addAll(candidateIds)
    sportCandidates.addAll(selectChannelOnlyCandidates)
    val index = SportsEventIndex()
    val metadataResolver = SportsProgrammeResolver()
    // Guide rows are read in pages of 8192 channel ids.
    sportCandidates.toList().chunked(8_192).forEach { chunk ->
        coroutineContext.ensureActive()
        // Ids that produced at least one cached guide row in this chunk.
        val attached = HashSet<String>()
        // Buffer entries per channel id from this chunk so confident
        // channel+programme matches and channel-only fallbacks are merged
        // separately.
        val classifiedEntries = HashMap<String, MutableList<Pair<IptvProgram, SportsProgrammeResolver.Metadata>>>()
        val channelOnlyEntries = HashMap<String, MutableList<Pair<IptvProgram, GuideSport>>>()
        viewModel.iptvRepository.visitCachedGuideWindow(
            chunk.toSet(),
            guideClockMillis.value,
            guideClockMillis.value + 2L * 24L * 60L * 60L * 1000L
        ) { channelId, program ->
            scanContext.ensureActive()
            attached.add(channelId)
            val metadata = metadataResolver.resolve(program, classifiedChannelSports[channelId])
            if (metadata != null) {
                classifiedEntries.getOrPut(channelId) { mutableListOf() } += (program to metadata)
            } else if (
                allowsChannelOnlyFallback(program, classifiedChannelSports[channelId]) &&
                program.isLive(guideClockMillis.value) && !nonEvent.containsMatchIn(program.title)
            ) {
                // Channel-only fallback for live programmes without programme metadata.
                channelOnlyEntries.getOrPut(channelId) { mutableListOf() } += (program to (classifiedChannelSports[channelId] ?: GuideSport.OTHER))
            }
        }
        // This also fetches channels with no cached rows but now/next data. Adult checks need the
        // enriched channel, so they run after fetching.
        val chunkChannels = viewModel.iptvRepository.pagedChannelsByIds(classifiedEntries.keys + channelOnlyEntries.keys + chunk.filter { id -> id !in attached && state.value.snapshot.nowNext.containsKey(id) })
            .filterNot { enrichForFastStartup(it, 0).isAdult }
        // Programme matches first, then channel-only entries.
        chunkChannels.forEach { channel ->
            classifiedEntries[channel.id].orEmpty().forEach { (program, metadata) ->
                index.add(metadata.sport, metadata.identity, program, channel, metadata.competition)
            }
        }
        // This runs as a second pass, so each chunk's programme matches are indexed before any
        // channel-only entry.
        chunkChannels.forEach { channel ->
            channelOnlyEntries[channel.id].orEmpty().forEach { (program, sport) ->
                index.addChannelOnly(sport, program, channel)
            }
        }
        // Channels without cached rows fall back to the now/next snapshot.
        val unattachedChannels = chunkChannels.filterNot { it.id in attached }
        accumulateSportsGuideEvents(
            unattachedChannels,
            state.value.snapshot.nowNext,
            guideClockMillis.value,
            index,
            metadataResolver = metadataResolver
        )
    }
    val finalized = index.events()
    // Counts channel-only events on air at the guide clock.
    val liveEvents = finalized.count { it.channelOnly && it.isOnAir(guideClockMillis.value) }
    val t1 = SystemClock.elapsedRealtime()
    System.err.println("[Sports-Scan] candidates=${sportCandidates.size} events=${finalized.size} liveChannels=$liveEvents elapsed=${t1 - t0}ms")
    return finalized
}
