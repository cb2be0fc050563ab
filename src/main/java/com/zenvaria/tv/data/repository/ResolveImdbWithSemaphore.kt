/*
 * Runs the IMDb-to-TMDB lookup while holding one permit of the caller's semaphore, so callers
 * sharing that semaphore limit concurrent lookups.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MediaRepository.resolveImdbWithSemaphore(imdbSemaphore: Semaphore, imdbId: String, mediaType: MediaType?): Pair<MediaType, Int>? = imdbSemaphore.withPermit { resolveImdbToTmdbRef(imdbId, mediaType) }
