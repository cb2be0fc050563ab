/*
 * Fetches one page of trending TV, using the repository's apiKey and contentLanguage.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbListResponse

internal class TrendingTvPage(
    private val repository: MediaRepository,
) : suspend (Int) -> TmdbListResponse {
    /**
     * The arguments are positional, so their order must match the parameter order of
     * getTrendingTv.
     */
    override suspend operator fun invoke(page: Int): TmdbListResponse =
        repository.tmdbApi.getTrendingTv(
            repository.apiKey,
            repository.contentLanguage,
            page
        )
}
