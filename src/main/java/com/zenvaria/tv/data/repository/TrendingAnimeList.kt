package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * Pages come from TrendingAnimePage, so eighteenMonthsAgo is fixed when this list is constructed
 * and reused on every call.
 */
internal class TrendingAnimeList(
    private val repository: MediaRepository,
    private val eighteenMonthsAgo: String,
    private val coroutineScope: CoroutineScope,
) : suspend (CoroutineScope) -> List<TmdbMediaItem> {
    // Pages are fetched in the enclosing scope, not in the scope this is invoked with.
    override suspend operator fun invoke(scope: CoroutineScope): List<TmdbMediaItem> =
        repository.fetchUpTo40(coroutineScope, TrendingAnimePage(repository, eighteenMonthsAgo))
}
