/*
 * Fetches subtitles for the selected stream and merges them with those already in UI state. It
 * then clears the loading flag, preloads the list and schedules a selection for the original
 * language.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PlayerViewModel.loadSubtitlesForStream(
    mediaType: MediaType,
    effectiveStreamId: String,
    seasonNumber: Int?,
    episodeNumber: Int?
) {
    // Any failure yields an empty list, except cancellation, which is rethrown so the coroutine
    // still stops.
    val fetchedSubtitles = runCatching {
        streamRepository.fetchSubtitlesForSelectedStream(
            mediaType,
            effectiveStreamId,
            seasonNumber,
            episodeNumber,
            null,
            subtitleFetchSoftDeadline(),
            pendingSubtitleAddonsReporter()
        )
    }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())

    // Keeps embedded tracks and those with a URL; embedded ones are deduplicated by id, the others
    // by id plus URL.
    val merged = filterSubsByPreferredLanguage(
        (_uiState.value.subtitles + fetchedSubtitles)
            .filter { it.isEmbedded || !it.url.isNullOrBlank() }
            .distinctBy { if (it.isEmbedded) it.id else "${it.id}|${it.url}" }
    )
    _uiState.value = _uiState.value.copy(isLoadingSubtitles = false, subtitles = merged)
    preloadSubtitles(merged)
    scheduleSubtitleSelection(currentOriginalLanguage)
}
