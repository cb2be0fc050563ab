/*
 * Turns a collection source's TMDB keyword into at most limit (MediaType, Int) refs by paging
 * discover results through loadPagedTmdbDiscoverRefs. The source's media type picks the movie or
 * TV endpoint. Any other value, or none, queries both at the same time and joins the results.
 * Sorting defaults to popularity.desc.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.MediaType
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun MediaRepository.collectionKeywordRefs(
    scope: CoroutineScope,
    source: CollectionSourceConfig,
    limit: Int
): List<Pair<MediaType, Int>> {
    // A source with no keyword ID makes no requests and gets an empty list.
    val keywordId = source.tmdbKeywordId ?: return emptyList()
    val keywordValue = keywordId.toString()
    val sortBy = source.sortBy ?: "popularity.desc"
    // Lowercasing with Locale.US lets "TV" or "Movie" match on any device locale, and a null media
    // type goes to the else branch.
    return when (source.mediaType?.lowercase(Locale.US)) {
        "movie" -> loadPagedTmdbDiscoverRefs(MediaType.MOVIE, limit) { page ->
            tmdbApi.discoverMovies(
                apiKey,
                sortBy = sortBy,
                keywordId = keywordValue,
                language = contentLanguage,
                page = page
            )
        }
        "series", "show", "tv" -> loadPagedTmdbDiscoverRefs(MediaType.TV, limit) { page ->
            tmdbApi.discoverTv(
                apiKey,
                sortBy = sortBy,
                keywordId = keywordValue,
                language = contentLanguage,
                page = page
            )
        }
        else -> {
            // Unknown or missing media type: load movies and shows in parallel and merge them.
            val movies = scope.async {
                // Each side may fill limit alone, and the merge keeps movies first: with limit 20
                // and 20 movie refs, no shows remain.
                loadPagedTmdbDiscoverRefs(MediaType.MOVIE, limit) { page ->
                    tmdbApi.discoverMovies(
                        apiKey,
                        sortBy = sortBy,
                        keywordId = keywordValue,
                        language = contentLanguage,
                        page = page
                    )
                }
            }
            // Both loads start before either await, so they run in parallel as children of scope.
            val tv = scope.async {
                loadPagedTmdbDiscoverRefs(MediaType.TV, limit) { page ->
                    tmdbApi.discoverTv(
                        apiKey,
                        sortBy = sortBy,
                        keywordId = keywordValue,
                        language = contentLanguage,
                        page = page
                    )
                }
            }
            (movies.await() + tv.await()).take(limit)
        }
    }
}
