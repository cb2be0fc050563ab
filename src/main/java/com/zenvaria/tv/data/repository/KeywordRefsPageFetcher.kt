/*
 * Fetches one numbered page of TMDB discover results for the given keyword and sort order, in the
 * form of a suspend function from page number to response.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbListResponse

internal class KeywordRefsPageFetcher(
    private val repository: MediaRepository,
    private val sortBy: String?,
    private val keyword: String?
) : suspend (Int) -> TmdbListResponse {
    /**
     * The language is read on each call, so every page uses the current contentLanguage.
     */
    override suspend fun invoke(page: Int): TmdbListResponse =
        repository.tmdbApi.discover(
            apiKey = repository.apiKey,
            sortBy = sortBy,
            keyword = keyword,
            language = repository.contentLanguage,
            page = page
        )
}
