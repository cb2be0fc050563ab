/*
 * Requests one page of TV discovery results, sorted by popularity from highest down and limited by
 * fixed genre filters and a vote-count floor.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbListResponse

internal class TrendingAnimePage(
    private val repository: MediaRepository,
    private val eighteenMonthsAgo: String,
) : suspend (Int) -> TmdbListResponse {
    /**
     * eighteenMonthsAgo is passed as-is as the lower bound on first air date, and
     * TrendingAnimeList gives this object to fetchUpTo40 as its page source.
     */
    override suspend operator fun invoke(page: Int): TmdbListResponse =
        repository.tmdbApi.discoverTv(
            apiKey = repository.apiKey,
            language = repository.contentLanguage,
            sortBy = "popularity.desc",
            genreId = "16",
            voteCountGte = 10,
            withGenres = "210024",
            firstAirDateGte = eighteenMonthsAgo,
            page = page
        )
}
