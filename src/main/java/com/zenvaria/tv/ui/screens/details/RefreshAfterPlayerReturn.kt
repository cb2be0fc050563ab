/*
 * Rebuilds the details state after playback by loading the show's watched-episode keys,
 * recomputing the item's watched flag, marking matching episodes watched and recounting
 * current-season progress. It then picks a play target, preferring history, fetches per-episode
 * playback progress and publishes everything in one _uiState write. Fields it does not recompute
 * come from a snapshot read after the suspending calls.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType

/**
 * Refreshes watched state, resume target and episode progress after returning from the player.
 *
 * If fetching the watched-episodes set fails, the cached set is used instead.
 */
internal suspend fun DetailsViewModel.refreshAfterPlayerReturn(
    mediaType: MediaType,
    tmdbId: Int
) {
    val watchedEpisodeKeys: Set<String> = when (mediaType) {
        MediaType.TV -> try {
            traktRepository.getWatchedEpisodesForShow(tmdbId)
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine does not fall back to the
            // cache.
            if (e is kotlinx.coroutines.CancellationException) throw e
            traktRepository.getWatchedEpisodesFromCache()
        }
        else -> emptySet()
    }

    // This is null when no item is loaded, and the final copy then keeps the current item.
    val freshItem = _uiState.value.item?.copy(
        isWatched = when (mediaType) {
            MediaType.MOVIE -> traktRepository.isMovieWatched(tmdbId)
            // Watched if Trakt storage has any episode of this show, or any fetched key belongs to it.
            else -> traktRepository.hasWatchedEpisodes(tmdbId) ||
                watchedEpisodeKeys.any { it.startsWith("show_tmdb:$tmdbId:") }
        }
    )
    val currentState0 = _uiState.value
    // Keys have the form show_tmdb:<id>:<season>:<episode>. The list is remapped only when this
    // show has a key; otherwise the same list instance is kept.
    val freshEpisodes = if (mediaType == MediaType.TV && currentState0.episodes.isNotEmpty()) {
        val continueKey = "show_tmdb:$tmdbId:"
        val hasShowEpisodes = watchedEpisodeKeys.any { it.startsWith(continueKey) }
        if (hasShowEpisodes) {
            currentState0.episodes.map { ep ->
                val key = continueKey + "${ep.tmdbSeasonNumber}:${ep.tmdbEpisodeNumber}"
                // The OR never clears a watched flag that was already set.
                ep.copy(isWatched = ep.isWatched || (key in watchedEpisodeKeys))
            }
        } else currentState0.episodes
    } else currentState0.episodes
    // Progress is recounted only when the list was remapped, and every loaded episode is counted
    // under currentSeason. For example, 10 episodes with 4 watched store (4, 10).
    val freshSeasonProgress = if (mediaType == MediaType.TV && freshEpisodes !== currentState0.episodes) {
        val map = currentState0.seasonProgress.toMutableMap()
        val ep = freshEpisodes
        val totalForSeason = ep.size
        val watchedForSeason = ep.count { it.isWatched }
        map[currentState0.currentSeason] = watchedForSeason to totalForSeason
        map
    } else currentState0.seasonProgress
    val posterFromHistoryOnly =
        fetchResumeInfoFromHistoryOnly(tmdbId, mediaType)
    var nextUnwatchedEpisode: PlayTarget? = null
    // A history result takes priority, and only TV falls back to deriving the next unwatched
    // episode.
    if (posterFromHistoryOnly != null) {
        nextUnwatchedEpisode = PlayTarget(posterFromHistoryOnly.season, posterFromHistoryOnly.episode, posterFromHistoryOnly.label, posterFromHistoryOnly.positionMs)
    } else if (mediaType == MediaType.TV) {
        nextUnwatchedEpisode = deriveNextUnwatchedPlayTarget(tmdbId, watchedEpisodeKeys)
    }
    val state = _uiState.value
    val freshEpisodeProgress = if (mediaType != MediaType.TV) emptyMap()
        else fetchEpisodePlaybackProgress(tmdbId, freshEpisodes)
    val nextIdentity = nextUnwatchedEpisode
        ?.let { next -> if (next.season != null && next.episode != null) animeSeasonStructure?.identityForTmdb(next.season, next.episode) else null }
    val newState = state.copy(
        item = freshItem ?: state.item,
        episodes = freshEpisodes.ifEmpty { state.episodes },
        episodeProgress = freshEpisodeProgress,
        seasonProgress = if (freshSeasonProgress === currentState0.seasonProgress) state.seasonProgress else freshSeasonProgress,
        playSeason = nextIdentity?.displaySeason ?: nextUnwatchedEpisode?.season ?: state.playSeason,
        playEpisode = nextIdentity?.displayEpisode ?: nextUnwatchedEpisode?.episode ?: state.playEpisode,
        playTmdbSeason = nextUnwatchedEpisode?.season ?: state.playTmdbSeason,
        playTmdbEpisode = nextUnwatchedEpisode?.episode ?: state.playTmdbEpisode,
        playLabel = when {
            // The start-from-S1E1 label is kept; any other label is rebuilt from the display
            // numbers.
            nextIdentity != null -> if (nextUnwatchedEpisode?.label == context.getString(R.string.play_start_s1e1)) context.getString(R.string.play_start_s1e1)
                else context.getString(R.string.continue_season_episode, nextIdentity.displaySeason, nextIdentity.displayEpisode)
            nextUnwatchedEpisode != null -> nextUnwatchedEpisode.label
            else -> state.playLabel
        },
        playPositionMs = nextUnwatchedEpisode?.positionMs ?: 0L
    )
    _uiState.value = newState
}
