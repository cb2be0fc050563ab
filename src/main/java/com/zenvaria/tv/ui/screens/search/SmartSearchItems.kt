/*
 * Turns a parsed smart query into a list of media items from the repository. A similar-to title
 * takes precedence. Otherwise the discover type chooses movie, TV, anime or combined discovery,
 * each fetching page 1.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun SearchViewModel.executeSmartSearchItems(query: SearchViewModel.SmartQuery): List<MediaItem> {
    query.similarTo?.let { title ->
        val seed = mediaRepository.search(title).firstOrNull() ?: return EMPTY_MEDIA_ITEMS
        return mediaRepository.getSimilar(seed.mediaType, seed.id)
    }
    val movieDiscoverGenres = query.genreId
    // TV discovery uses genre ids mapped from the movie genre id.
    val tvDiscoverGenres = mapMovieGenresToTvGenres(query.genreId)

    return when (query.type) {
        DiscoverType.MOVIES -> mediaRepository.discoverMovies(movieDiscoverGenres, query.sort, query.minVotes, 1)
        // Anime is TV discovery restricted to the "210024" keyword
        DiscoverType.ANIME -> mediaRepository.discoverTv(
            buildAnimeGenre(tvDiscoverGenres),
            query.sort,
            query.minVotes,
            1,
            withKeywords = "210024"
        )
        DiscoverType.TV_SHOWS -> mediaRepository.discoverTv(tvDiscoverGenres, query.sort, query.minVotes, 1)
        // Both requests run concurrently, and interleave merges their results.
        DiscoverType.ALL -> coroutineScope {
            val movies = async { mediaRepository.discoverMovies(movieDiscoverGenres, query.sort, query.minVotes, 1) }
            val shows = async { mediaRepository.discoverTv(tvDiscoverGenres, query.sort, query.minVotes, 1) }
            interleave(movies.await(), shows.await())
        }
    }
}
