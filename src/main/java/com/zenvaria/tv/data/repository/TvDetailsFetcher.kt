/*
 * Fetches a show's TMDB details with the repository's API key and content language.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbTvDetails

internal suspend fun MediaRepository.fetchTvDetails(tvId: Int): TmdbTvDetails =
    tmdbApi.getTvDetails(tvId, apiKey, language = contentLanguage)
