/*
 * Wraps a single movie-details request as a suspend function of a CoroutineScope, so it can be
 * passed wherever such a callable is expected.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMovieDetails
import kotlinx.coroutines.CoroutineScope

internal class MovieDetailsFetch(
    private val repository: MediaRepository,
    private val movieId: Int,
) : suspend (CoroutineScope) -> TmdbMovieDetails {
    /**
     * The scope argument goes unused, and each call issues a new request using the repository's
     * apiKey and contentLanguage.
     */
    override suspend operator fun invoke(scope: CoroutineScope): TmdbMovieDetails =
        repository.tmdbApi.getMovieDetails(
            movieId = movieId,
            apiKey = repository.apiKey,
            language = repository.contentLanguage
        )
}
