/*
 * Takes each progressive stream result, merges it with the supplemental streams and selection
 * already in the UI state, sorts it, publishes it and decides whether to start autoplay. The Ref
 * holders carry state across emissions and into the deferred autoplay job: the latest merged list,
 * the first-emission flag, the one-time empty report, the selected flag and the pending job.
 * Autoplay can start on two paths: immediately from emit when a trigger condition holds, or from a
 * coroutine that waits out the quality window (and, if needed, the home-server wait). Both paths
 * check and set autoplaySelected before calling autoplaySelectBest, and the immediate path cancels
 * the pending job.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.ProgressiveStreamResult
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.util.AppLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Merges progressive stream results into the player state and decides when autoplay starts.
 */
internal class PlayerViewModelStreamCollector(
    private val viewModel: PlayerViewModel,
    private val preferredLanguage: String,
    private val lastMergedStreams: Ref.ObjectRef<List<StreamSource>>,
    private val streamingAddonCount: Int,
    private val pluginSearchStarted: Ref.BooleanRef,
    private val hasHomeServerConnections: Boolean,
    private val hasIptvVodProviders: Boolean,
    private val sourceEmptyReported: Ref.BooleanRef,
    private val isFirstEmission: Ref.BooleanRef,
    private val collectionStartMs: Long,
    private val homeServerAutoplayWaitMs: Long,
    private val autoplaySelected: Ref.BooleanRef,
    private val autoplayDeferredJob: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val autoplayMaxWindowMs: Long,
    private val autoplayQualityWindowMs: Long,
) : FlowCollector<ProgressiveStreamResult> {

    override suspend fun emit(progressive: ProgressiveStreamResult) {
            if (progressive.isFinal) {
                // The flag is only ever set here, never cleared, so one final emission marks
                // resolution final for the rest of the collection.
                viewModel.primaryStreamResolutionFinal = true
            }
            // A null URL trims to an empty string and is dropped, as are whitespace-only URLs and
            // magnet links in any letter case.
            val raw = progressive.streams.filter { stream ->
                val url = stream.url?.trim().orEmpty()
                url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true)
            }
            val existingSupplemental = viewModel._uiState.value.streams.filter { it.isSupplementalStream() }
            // Existing supplemental streams and the current selection are re-added so that a new
            // emission does not drop them; distinctBy keeps the first match, so a fresh copy from
            // this emission wins over the stored one with the same identity.
            val merged = (raw + existingSupplemental + listOfNotNull(viewModel._uiState.value.selectedStream))
                .distinctBy { it.providerScopedStreamIdentity() }
            val streams = viewModel.sortStreamsByQualityAndSize(merged, preferredLanguage)
            // Stored so that the deferred job reads the newest list rather than the list it
            // captured at launch.
            lastMergedStreams.element = streams

            val eligibleAutoplayStreams = eligiblePlayerAutoplayStreams(
                streams,
                viewModel.autoPlayMinimumQuality,
                viewModel.autoPlayLimits
            )
            // A null append job counts as not loading.
            val supplementalLoading =
                (viewModel.homeServerAppendJob?.isActive == true) ||
                    (viewModel.vodAppendJob?.isActive == true)
            val primaryLoading = !progressive.isFinal
            // The fourth argument is the inverse of canStartAutoplay.
            val autoplayAvailability = playerAutoplayAvailability(
                streams,
                viewModel.autoPlayMinimumQuality,
                primaryLoading || supplementalLoading,
                !viewModel.canStartAutoplay(),
                viewModel.autoPlayLimits
            )
            // SELECTED keeps whatever error is already shown, and any availability not listed here
            // clears the message.
            val streamMessage = when (autoplayAvailability) {
                PlayerAutoplayAvailability.SELECTED -> viewModel._uiState.value.error
                PlayerAutoplayAvailability.NO_MATCH -> PlayerMessage.Res(R.string.stream_no_sources_match)
                PlayerAutoplayAvailability.NO_SOURCES -> when {
                    // The "no addons" message is shown only when nothing at all is configured;
                    // otherwise a connected home server gets the media-server wording, ahead of
                    // the addon wording.
                    streamingAddonCount == 0 && !pluginSearchStarted.element &&
                        !hasHomeServerConnections && !hasIptvVodProviders ->
                        PlayerMessage.Res(R.string.player_error_no_streaming_addons)
                    hasHomeServerConnections ->
                        PlayerMessage.Res(R.string.player_error_no_streams_media_servers)
                    else -> PlayerMessage.Res(R.string.player_error_no_streams_from_addons)
                }
                else -> null
            }
            // Reported at most once per collection through the shared flag, and only when a
            // message is set and the merged list is empty.
            if (streamMessage != null && !sourceEmptyReported.element && streams.isEmpty()) {
                sourceEmptyReported.element = true
                AppLogger.recordException(
                    IllegalStateException("Playback source list empty"),
                    viewModel.playbackDiagnosticContext(
                        "source_list_empty",
                        null,
                        mapOf(
                            "streaming_addon_count" to streamingAddonCount.toString(),
                            "has_home_server_connections" to hasHomeServerConnections.toString(),
                            "completed_addons" to progressive.completedAddons.toString(),
                            "total_addons" to progressive.totalAddons.toString(),
                            "supplemental_loading" to supplementalLoading.toString()
                        )
                    )
                )
            }
            // Clamping total to at least 1 avoids division by zero: total 0 and completed 0 gives
            // 0/1 = 0.
            val totalAddons = progressive.totalAddons.coerceAtLeast(1)
            val completedAddons = progressive.completedAddons.coerceIn(0, totalAddons)
            val searchProgress = if (progressive.isFinal) {
                1f
            } else {
                (completedAddons.toFloat() / totalAddons.toFloat()).coerceIn(0f, 0.99f)
            }
            val streamPanelMessage = when {
                // Once final, the panel message is cleared; before that it reads "found N sources"
                // or "searching" with the completed/total counts.
                progressive.isFinal -> null
                streams.isNotEmpty() -> PlayerMessage.Res(
                    R.string.player_phase_found_sources,
                    listOf(streams.size, completedAddons, totalAddons)
                )
                else -> PlayerMessage.Res(
                    R.string.player_phase_searching_sources,
                    listOf(completedAddons, totalAddons)
                )
            }
            val filteredSubtitles = viewModel.filterSubsByPreferredLanguage(progressive.subtitles)
            viewModel._uiState.value = viewModel._uiState.value.copy(
                streams = streams,
                isLoadingStreams = false,
                subtitles = filteredSubtitles,
                isLoading = autoplayAvailability == PlayerAutoplayAvailability.SEARCHING,
                error = streamMessage,
                showSourcePanel = autoplayAvailability == PlayerAutoplayAvailability.NO_SOURCES &&
                    streamingAddonCount == 0 &&
                    !pluginSearchStarted.element &&
                    !hasHomeServerConnections &&
                    !hasIptvVodProviders &&
                    !supplementalLoading,
                searchProgressPercent = if (progressive.isFinal) null else searchProgress,
                sourceProgressMessage = streamPanelMessage,
                streamsSearching = primaryLoading || supplementalLoading
            )
            viewModel.prewarmTopStreams(streams, preferredLanguage)
            // True only if the very first emission is already final and has streams; the flag is
            // cleared after the first emission whatever its content.
            val firstEmissionWithStreams = isFirstEmission.element && progressive.isFinal && streams.isNotEmpty()
            isFirstEmission.element = false
            val elapsed = System.currentTimeMillis() - collectionStartMs
            val hasHomeServerStream = streams.any { it.addonId == "home_server" }
            // Ready when there are no home-server connections, a home_server stream has arrived,
            // or the wait has passed; for example, with a 3000 ms wait, 1200 ms elapsed and no
            // such stream, this is false.
            val homeServerReadyForAutoplay = !hasHomeServerConnections ||
                hasHomeServerStream ||
                elapsed >= homeServerAutoplayWaitMs
            // Counts only streams marked cached, not flagged notWebReady, and with a non-blank
            // URL.
            val hasCachedReadyAutoplay = streams.any { stream ->
                val hints = stream.behaviorHints
                hints?.cached == true &&
                    hints.notWebReady != true &&
                    stream.url?.isNotBlank() == true
            }
            viewModel.recentSourceGate.onStreams(streams)
            // The gate is released only after the primary search is final and no supplemental job
            // is still running.
            if (progressive.isFinal && !supplementalLoading) {
                viewModel.recentSourceGate.release()
            }
            val nowMs = viewModel.recentSourceClock()
            val holdingForRecent = viewModel.recentSourceGate.isHolding(nowMs)
            val recentWaitCandidate =
                viewModel.recentSourceGate.recentCandidate(eligibleAutoplayStreams)

            // The job reference stays set after launch, so at most one deferred job is launched
            // until the immediate path clears it, and none is launched while the gate is holding
            // for a recent source.
            if (!autoplaySelected.element &&
                eligibleAutoplayStreams.isNotEmpty() &&
                autoplayDeferredJob.element == null &&
                !holdingForRecent &&
                viewModel.canStartAutoplay()) {
                // Waits out the quality window, then autoplays the best of whatever has arrived by then.
                autoplayDeferredJob.element = scope.launch {
                    playbackDiag(
                        "autoplayDeferredStart " +
                            "streams=${streams.size} " +
                            "windowMs=$autoplayQualityWindowMs"
                    )
                    delay(autoplayQualityWindowMs)
                    val waitedBeforeHomeServer = System.currentTimeMillis() - collectionStartMs
                    // With home-server connections but no home_server stream yet, the job waits
                    // out the rest of the home-server wait; for example, a 1500 ms window, a 4000
                    // ms wait and 1600 ms waited gives a further 2400 ms delay.
                    if (hasHomeServerConnections &&
                        lastMergedStreams.element.none { it.addonId == "home_server" } &&
                        waitedBeforeHomeServer < homeServerAutoplayWaitMs) {
                        delay(homeServerAutoplayWaitMs - waitedBeforeHomeServer)
                    }
                    // Exits if the immediate path selected a stream while this job was delayed.
                    if (autoplaySelected.element) return@launch

                    // Falls back to the list captured at launch if the stored list is empty.
                    val latest = lastMergedStreams.element
                        .takeIf { it.isNotEmpty() }
                        ?: streams
                    val latestEligible = eligiblePlayerAutoplayStreams(
                        latest,
                        viewModel.autoPlayMinimumQuality,
                        viewModel.autoPlayLimits
                    )
                    val latestHasHomeServer = latest.any {
                        it.addonId == "home_server"
                    }
                    val waitedMs = System.currentTimeMillis() - collectionStartMs
                    playbackDiag(
                        "autoplayDeferredReady " +
                            "candidates=${latestEligible.size} " +
                            "hasHomeServer=$latestHasHomeServer " +
                            "waitedMs=$waitedMs"
                    )
                    if (!autoplaySelected.element && latestEligible.isNotEmpty()) {
                        autoplaySelected.element = true
                        viewModel.autoplaySelectBest(latestEligible, preferredLanguage)
                    }
                }
            }

            val pickedAutoplayCandidate = viewModel.pickAutoplayTopStream(eligibleAutoplayStreams, preferredLanguage)
            val hasRequestedPreferredStream = viewModel.hasRequestedPreferredStream(eligibleAutoplayStreams)
            // A recent-source candidate alone is enough; otherwise the gate must not be holding,
            // and any one trigger will do: a first emission with streams, a final emission, a
            // cached ready stream, a requested preferred stream, an excellent top pick, or the
            // maximum window having passed.
            val shouldHonorCachedOnlyPlay = recentWaitCandidate != null ||
                (
                    !holdingForRecent &&
                        (firstEmissionWithStreams ||
                            progressive.isFinal ||
                            hasCachedReadyAutoplay ||
                            hasRequestedPreferredStream ||
                            viewModel.isExcellentAutoplayCandidate(pickedAutoplayCandidate) ||
                            elapsed >= autoplayMaxWindowMs)
                    )
            // Immediate path: marks the selection and cancels and clears any pending deferred job,
            // so that job cannot pick a second stream.
            if (!autoplaySelected.element &&
                eligibleAutoplayStreams.isNotEmpty() &&
                viewModel.canStartAutoplay() &&
                homeServerReadyForAutoplay &&
                shouldHonorCachedOnlyPlay) {
                autoplaySelected.element = true
                autoplayDeferredJob.element?.cancel()
                autoplayDeferredJob.element = null
                playbackDiag(
                    "autoplayNow streams=${streams.size} completed=$completedAddons/$totalAddons " +
                        "final=${progressive.isFinal} cached=$hasCachedReadyAutoplay preferred=$hasRequestedPreferredStream " +
                        "top=${pickedAutoplayCandidate?.let(viewModel::streamDiag) ?: "none"}"
                )
                viewModel.autoplaySelectBest(eligibleAutoplayStreams, preferredLanguage)
            }
    }
}
