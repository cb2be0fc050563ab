/*
 * Fetches one page of trending movies, using the repository's apiKey and contentLanguage.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbListResponse

internal class TrendingMoviesPage(
    private val repository: MediaRepository,
) : suspend (Int) -> TmdbListResponse {
    /**
     * The arguments are positional, so their order must match the parameter order of
     * getTrendingMovies.
     */
    override suspend operator fun invoke(page: Int): TmdbListResponse =
        repository.tmdbApi.getTrendingMovies(
            repository.apiKey,
            repository.contentLanguage,
            page
        )
}
