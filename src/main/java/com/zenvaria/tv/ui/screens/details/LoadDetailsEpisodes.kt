/*
 * Loads the episode list for a details screen and works out which episodes count as watched. It
 * uses the watched set from traktRepository when that set is non-empty, season progress when there
 * is no resume season, and the resume position otherwise. It then picks the selected episode and
 * the play button's season, episode and label, and writes them with playback progress into the UI
 * state. initialLoadComplete is set on every exit path, including the early ones.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.Deferred

internal suspend fun DetailsViewModel.loadDetailsEpisodes(
        initialSeason: Int?,
        initialEpisode: Int?,
        seasonToLoad: Int,
        mediaId: Int,
        episodesDeferred: Deferred<List<Episode>>?,
        resumeDeferred: Deferred<ResumeInfo?>,
        hasExplicitEpisodeTarget: Boolean,
        requestMediaId: Int,
        requestMediaType: MediaType
    ) {
        // A null deferred or a failed await both end the load early, with no state update.
        val episodes = episodesDeferred?.let { runCatching { it.await() }.getOrNull() }
            ?: run {
                initialLoadComplete = true
                return
            }
        if (episodes.isEmpty()) { initialLoadComplete = true; return }

        // A failed resume lookup counts as no resume. The resume episode is only used when its
        // season matches resumeSeason, so initialSeason 2 with resume S3E5 gives a resumeEpisode
        // of null.
        val resume = runCatching { resumeDeferred.await() }.getOrNull()
        val resumeSeason = initialSeason ?: resume?.season
        val resumeEpisode = initialEpisode ?: resume?.takeIf { it.season == resumeSeason }?.episode

        // Try to match episodes to Trakt watched data for authoritative watched states
        val traktWatchedEpisodes = runCatching {
            traktRepository.getWatchedEpisodesForShow(mediaId)
        }.getOrDefault(emptySet())

        val updatedEpisodes = if (traktWatchedEpisodes.isNotEmpty()) {
            episodes.map { ep ->
                val key = "show_tmdb:$mediaId:${ep.tmdbSeasonNumber}:${ep.tmdbEpisodeNumber}"
                if (traktWatchedEpisodes.contains(key)) ep.copy(isWatched = true) else ep
            }
        } else if (resumeSeason == null) {
            // Season complete: mark all watched
            val currentSeason = episodes.firstOrNull()?.seasonNumber
            val progress = currentSeason?.let { _uiState.value.seasonProgress[it] }
            // Every episode is marked watched only when first is at least second and second is
            // positive.
            if (progress != null && progress.second > 0 && progress.first >= progress.second) {
                episodes.map { it.copy(isWatched = true) }
            } else {
                episodes
            }
        } else {
            // With resume S2E4, all of season 1 and S2E1 to S2E3 are marked watched, while S2E4
            // onward and later seasons stay unchanged. A null resumeEpisode falls back to 1, so no
            // episode of that season is marked.
            episodes.map { ep ->
                if (ep.seasonNumber < resumeSeason!!) ep.copy(isWatched = true)
                else if (ep.seasonNumber == resumeSeason) ep.copy(isWatched = ep.episodeNumber < (resumeEpisode ?: 1))
                else ep
            }
        }

        val sameSeason = initialSeason == seasonToLoad
        // An explicit initial episode is only honoured when its season is the one being loaded.
        val targetEpisode = if (sameSeason && initialEpisode != null) initialEpisode else null
        val nextUnwatched = updatedEpisodes.firstOrNull { !it.isWatched }
        val anyWatched = updatedEpisodes.any { it.isWatched }
        val targetIndex = when {
            // An episode number that is not in the list falls back to index 0.
            targetEpisode != null -> updatedEpisodes.indexOfFirst { it.episodeNumber == targetEpisode }.takeIf { it >= 0 } ?: 0
            nextUnwatched != null -> updatedEpisodes.indexOf(nextUnwatched).takeIf { it >= 0 } ?: 0
            else -> 0
        }
        val anyWatchedOnSeason = anyWatched

        // Fetch playback progress for episodes
        val episodeProgressMap = fetchEpisodePlaybackProgress(mediaId, updatedEpisodes)

        LoadDetails.updateState(this, requestMediaId, requestMediaType) {
            val useEpisodeContext = !hasExplicitEpisodeTarget
            // The label is only replaced when there is no explicit episode target and the current
            // label is blank or is still the start label.
            val shouldApplyStartLabel = useEpisodeContext && (it.playLabel.isNullOrBlank() || it.playLabel == context.getString(R.string.play_start_s1e1))
            // When every episode is watched, nextUnwatched is null and playback falls back to
            // season 1, episode 1.
            val playSeason = if (shouldApplyStartLabel) nextUnwatched?.seasonNumber ?: if (anyWatchedOnSeason) 1 else it.playSeason else it.playSeason
            val playEpisode = if (shouldApplyStartLabel) nextUnwatched?.episodeNumber ?: if (anyWatchedOnSeason) 1 else it.playEpisode else it.playEpisode
            val playLabel = if (shouldApplyStartLabel) {
                // The label shows "continue" only when some episodes are watched and one is still
                // unwatched.
                if (!anyWatchedOnSeason || nextUnwatched == null) context.getString(R.string.play_start_s1e1)
                else context.getString(R.string.continue_season_episode, nextUnwatched.seasonNumber, nextUnwatched.episodeNumber)
            } else it.playLabel

            it.copy(
                episodes = updatedEpisodes,
                episodeProgress = episodeProgressMap,
                selectedEpisodeIndex = targetIndex,
                playSeason = playSeason,
                playEpisode = playEpisode,
                playLabel = playLabel
            )
        }
        initialLoadComplete = true
    }
