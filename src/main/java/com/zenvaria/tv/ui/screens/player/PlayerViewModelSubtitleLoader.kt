/*
 * Fetches subtitles for the selected stream within a soft deadline while reporting pending addons,
 * then merges them with the subtitles already in the UI state. The combined list is filtered by
 * preferred language and published, which also clears isLoadingSubtitles. Only after that are the
 * shown subtitles preloaded and selection scheduled for the current original language.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches subtitles for the selected stream and merges them into the player state.
 */
internal class PlayerViewModelSubtitleLoader(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val effectiveStreamId: String,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
) {

    suspend fun load() {
        val selectedStreamSubs = try {
            viewModel.streamRepository.fetchSubtitlesForSelectedStream(
                mediaType,
                effectiveStreamId,
                seasonNumber,
                episodeNumber,
                null,
                viewModel.subtitleFetchSoftDeadline(),
                viewModel.pendingSubtitleAddonsReporter()
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the caller's coroutine is not swallowed
            // as a fetch failure.
            throw e
        } catch (_: Throwable) {
            // Any other failure counts as no new subtitles, so the existing list stays and
            // isLoadingSubtitles is still cleared.
            emptyList()
        }
        // External entries with a blank URL are dropped; embedded entries are deduplicated by id,
        // external ones by id plus URL, so one id at two URLs stays twice, and an existing entry
        // wins over a newly fetched duplicate.
        val merged = (viewModel._uiState.value.subtitles + selectedStreamSubs)
            .filter { it.isEmbedded || it.url.isNotBlank() }
            .distinctBy { if (it.isEmbedded) it.id else "${it.id}|${it.url}" }
        val subtitlesToShow = viewModel.filterSubsByPreferredLanguage(merged)
        viewModel._uiState.value = viewModel._uiState.value.copy(
            isLoadingSubtitles = false,
            subtitles = subtitlesToShow
        )
        viewModel.preloadSubtitles(subtitlesToShow)
        viewModel.scheduleSubtitleSelection(viewModel.currentOriginalLanguage)
    }
}
