/*
 * Suspend callable that asks the repository to resolve external ids for one movie, tagged as
 * MediaType.MOVIE.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbExternalIds
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class MovieExternalIdsFetch(
    private val repository: MediaRepository,
    private val movieId: Int,
) : suspend (CoroutineScope) -> TmdbExternalIds? {
    /**
     * The scope is ignored, and a null result from resolveExternalIds is passed straight to the
     * caller.
     */
    override suspend operator fun invoke(scope: CoroutineScope): TmdbExternalIds? =
        repository.resolveExternalIds(MediaType.MOVIE, movieId)
}
