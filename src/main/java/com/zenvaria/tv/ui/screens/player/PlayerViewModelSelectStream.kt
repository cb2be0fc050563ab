/*
 * Switches playback to a source the user picked: it marks the UI as loading, asks the stream
 * repository to resolve the source, and falls back to the source as given or to a resolvable
 * alternative when that fails. A result with a non-blank URL clears per-stream subtitle,
 * translation and matching state, publishes the new URL with bumped selection counters, and starts
 * subtitle prefetching and refreshing. Otherwise the loading state ends with an error message,
 * chosen by whether the source looks peer-to-peer. Every UI change is a copy of the current
 * `_uiState.value`.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.isHubCloudPageUrl
import com.zenvaria.tv.util.AppLogger
import java.net.URI
import kotlinx.coroutines.launch

internal suspend fun PlayerViewModel.selectStreamBody(
    resumePositionMs: Long?,
    stream: StreamSource,
) {
    // A negative resume position becomes 0, and null keeps the already saved position when the new
    // state is published below.
    val shouldResumeFromPosition = resumePositionMs?.coerceAtLeast(0L)
    // Start time for the resolve duration that is logged as a bucket in the breadcrumb.
    val requestStartedAtMs = System.currentTimeMillis()
    playbackDiag("selectStream request=${streamDiag(stream)}")
    _uiState.value = _uiState.value.copy(
        isLoading = true,
        showSourcePanel = false,
        playerMessage = PlayerMessage.Res(R.string.player_phase_preparing_stream),
        selectedStream = stream,
        error = null,
        showErrorDetails = false,
        loadingDetail = null
    )

    // A thrown resolve error is recorded and then handled like a null result, so the fallback
    // chain below still runs.
    val resolvedSelection = runCatching { streamRepository.resolveStreamForPlayback(stream) }
        .onFailure { throwable ->
            AppLogger.recordException(
                throwable,
                playbackDiagnosticContext(
                    "manual_stream_resolve_exception",
                    stream = stream
                )
            )
        }
        .getOrNull()
        ?.let { resolved -> PlayerViewModel.ReachableStreamSelection(original = stream, resolved = resolved) }
        ?: when {
            // When resolution fails, a URL that `isHubCloudPageUrl` rejects is played as given. A
            // HubCloud page URL needs an alternative, and that lookup can return null.
            !isHubCloudPageUrl(stream.url.orEmpty()) ->
                PlayerViewModel.ReachableStreamSelection(original = stream, resolved = stream)
            else -> findFirstResolvableAlternative(stream)
        }
    val selectedStream: StreamSource
    val playbackStream: StreamSource
    // Null means there is no candidate to play, so the error is shown before the stream index or
    // subtitles are changed.
    if (resolvedSelection == null) {
        AppLogger.recordException(
            IllegalStateException("HubCloud source could not be resolved"),
            playbackDiagnosticContext("selected_hubcloud_unresolved", stream = stream)
        )
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            showSourcePanel = false,
            error = PlayerMessage.Res(R.string.player_error_resolve_stream_failed),
            loadingDetail = null,
            playerMessage = null,
            isSlowLoading = false
        )
        return
    } else {
        // The original stays the listed entry, used for the index lookup and its subtitles. The
        // resolved copy is what actually plays.
        selectedStream = resolvedSelection.original
        playbackStream = resolvedSelection.resolved
    }
    val resolveDurationMs = System.currentTimeMillis() - requestStartedAtMs
    val directUrl = playbackStream.url
    if (!directUrl.isNullOrBlank()) {
        val cachedStream = playbackStream.behaviorHints?.cached == true
        val resolvedHost = runCatching { URI(directUrl).host }.getOrNull()
        playbackDiag(
            "selectStream resolvedMs=$resolveDurationMs resolved=${streamDiag(playbackStream)} host=${hostFromUrl(directUrl)}"
        )
        AppLogger.breadcrumb(
            "Playback",
            "stream_selected " +
                "kind=${streamKind(playbackStream)} " +
                "addon=${playbackStream.addonId?.takeIf { it.isNotBlank() } ?: "unknown"} " +
                "quality=${playbackStream.quality?.takeIf { it.isNotBlank() } ?: "unknown"} " +
                "resolve=${playbackMsBucket(resolveDurationMs)} " +
                "cached=${cachedStream}",
            "info"
        )
        // The original is searched rather than the resolved copy, whose URL may differ from the
        // listed entry. If it is not found, `currentStreamIndex` keeps its old value.
        val resolvedIndex = _uiState.value.streams.indexOf(selectedStream)
        if (resolvedIndex >= 0) {
            currentStreamIndex = resolvedIndex
        }
        // Add the selected stream's add-on subtitles that are not listed yet (same id, or same non-blank URL).
        if (selectedStream.subtitles.isNotEmpty()) {
            val existingOriginals = _uiState.value.subtitles
            // A candidate is skipped when an existing track has its id or its non-blank URL. For
            // example, a candidate with id "a" is dropped if any listed track has id "a".
            val merged = selectedStream.subtitles.filter { candidate ->
                existingOriginals.none { it.id == candidate.id || (it.url == candidate.url && candidate.url.isNotBlank()) }
            }
            if (merged.isNotEmpty()) {
                _uiState.value = _uiState.value.copy(
                    subtitles = existingOriginals + merged
                )
            }
        }

        // In-flight matching and localization are cancelled and the manual-pick flags are reset,
        // so the new source inherits no subtitle choice from the previous one.
        cancelFindBestMatch("selectStream (source switch)")
        cancelSubtitleLocalization()
        resetPlaybackClock()
        hasManualSubtitleSelection = false
        userPickedSubtitle = false
        autoMatchAttempted = false
        aiSourceSubtitle = null
        untranslatableSourceIds.clear()

        translationManager.setEnabled(false)

        // Both nonces increase, so observers see a new selection even when the same URL is picked
        // again.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            showSourcePanel = false,
            selectedStream = playbackStream,
            selectedStreamUrl = directUrl,
            streamSelectionNonce = _uiState.value.streamSelectionNonce + 1,
            selectedSubtitle = null,
            subtitleSelectionNonce = _uiState.value.subtitleSelectionNonce + 1,
            savedPosition = shouldResumeFromPosition ?: _uiState.value.savedPosition,
            // Drop the embedded tracks of the previous stream; external tracks stay listed.
            subtitles = _uiState.value.subtitles
                .filter { !it.isEmbedded },
            error = null,
            showErrorDetails = false,
            loadingDetail = null,
            playerMessage = null,
            isStalled = false
        )
        // This is set only after the state is published, and before prefetch, audio sync and
        // subtitle scheduling run.
        preparedStream = playbackStream
        prefetchSubtitleIndex(showLoading = true)
        audioSyncOnStream()

        // Auto-apply the subtitle default for the current original language.
        scheduleSubtitleSelection(currentOriginalLanguage)
        val imdbId = currentImdbId
        if (!imdbId.isNullOrBlank()) {
            // The previous refresh is cancelled, so only the newest source's tracks are refreshed.
            subtitleRefreshJob?.cancel()
            subtitleRefreshJob = viewModelScope.launch {
                refreshSubtitleTracks(imdbId, playbackStream)
            }
        }
        return
    }

    // This point is reached only when the played URL is null or blank. An info hash or a magnet
    // link marks the source as peer-to-peer.
    val selectedIsP2P = !stream.infoHash.isNullOrBlank() ||
        stream.url?.trim()?.startsWith("magnet:", ignoreCase = true) == true

    AppLogger.recordException(
        IllegalStateException("Selected stream has no playable URL"),
        playbackDiagnosticContext(
            "selected_stream_url_missing",
            stream = stream,
            extras = mapOf("is_p2p" to selectedIsP2P.toString())
        )
    )
    _uiState.value = _uiState.value.copy(
        isLoading = false,
        showSourcePanel = false,
        error = if (selectedIsP2P) {
            // Peer-to-peer sources get a message of their own instead of the generic resolve
            // failure.
            PlayerMessage.Res(R.string.player_error_p2p_needs_torrserver)
        } else {
            PlayerMessage.Res(R.string.player_error_resolve_stream_failed)
        },
        loadingDetail = null,
        playerMessage = null,
        isSlowLoading = false
    )
}
