/*
 * Builds the trending-movies list by passing a TrendingMoviesPage to repository.fetchUpTo40.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem
import kotlinx.coroutines.CoroutineScope

internal class TrendingMoviesList(
    private val repository: MediaRepository,
    private val coroutineScope: CoroutineScope,
) : suspend (CoroutineScope) -> List<TmdbMediaItem> {
    /**
     * The scope given at construction is what reaches fetchUpTo40, and the scope argument of
     * invoke goes unused.
     */
    override suspend operator fun invoke(scope: CoroutineScope): List<TmdbMediaItem> =
        repository.fetchUpTo40(coroutineScope, TrendingMoviesPage(repository))
}
