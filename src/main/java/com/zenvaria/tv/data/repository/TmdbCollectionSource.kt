/*
 * Maps a parsed TMDB catalog URL's media type to a fallback MediaType and hands collection source
 * resolution to the repository, passing 0 and the limit.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.ParsedCatalogUrl

internal suspend fun resolveTmdbCollectionSource(
    parsed: ParsedCatalogUrl.Tmdb,
    repository: MediaRepository,
    source: CollectionSourceConfig,
    limit: Int
): MediaRepository.CollectionSourceRefs {
    // Any string other than movie or tv gives a null fallback.
    val fallbackType = when (parsed.mediaType) {
        "movie" -> MediaType.MOVIE
        "tv" -> MediaType.TV
        else -> null
    }

    return repository.resolveCollectionSourceRefs(
        source,
        0,
        limit,
        fallbackType
    )
}
