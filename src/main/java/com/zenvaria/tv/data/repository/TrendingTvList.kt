/*
 * Builds the trending-TV list by passing a TrendingTvPage to repository.fetchUpTo40.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem
import kotlinx.coroutines.CoroutineScope

internal class TrendingTvList(
    private val repository: MediaRepository,
    private val coroutineScope: CoroutineScope,
) : suspend (CoroutineScope) -> List<TmdbMediaItem> {
    /**
     * fetchUpTo40 runs in the constructor's coroutineScope, and the scope argument of invoke goes
     * unused.
     */
    override suspend operator fun invoke(scope: CoroutineScope): List<TmdbMediaItem> =
        repository.fetchUpTo40(coroutineScope, TrendingTvPage(repository))
}
