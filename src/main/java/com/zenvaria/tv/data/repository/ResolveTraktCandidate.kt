/*
 * Resolves one title to a TMDB reference through a multi-search made while holding a semaphore
 * permit. It keeps only results of the wanted media type and prefers one whose release or
 * first-air year matches.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// A failed search counts as no match.
internal suspend fun MediaRepository.resolveTraktCandidate(sem: Semaphore, unresolved: Unresolved): Pair<MediaType, Int>? = sem.withPermit {
    runCatching {
        val response = tmdbApi.searchMulti(apiKey, unresolved.title, contentLanguage)
        val candidates = response.results
            .filter {
                // A result type other than movie or tv maps to null, so it never matches the
                // wanted type.
                when (it.mediaType) {
                    "movie" -> MediaType.MOVIE
                    "tv" -> MediaType.TV
                    else -> null
                } == unresolved.type
            }
        val match = candidates.firstOrNull { candidate ->
            val year = (candidate.releaseDate ?: candidate.firstAirDate)?.take(4)?.toIntOrNull()
            unresolved.year == null || year == unresolved.year
        } ?: candidates.firstOrNull()
        match?.let { Pair(unresolved.type, it.id) }
    }.getOrNull()
}
