/*
 * Resolves a title to a TMDB reference while holding a permit, so callers sharing titleSemaphore
 * bound concurrent lookups.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MediaRepository.resolvedTitleRef(
    titleSemaphore: Semaphore,
    title: String,
    hint: MediaType?,
) = titleSemaphore.withPermit { resolveTitleToTmdbRef(title, hint) }
