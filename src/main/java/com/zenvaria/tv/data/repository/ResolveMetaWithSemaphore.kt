/*
 * Runs the addon-meta-to-TMDB lookup while holding one permit of the caller's semaphore, so
 * callers sharing that semaphore limit concurrent lookups.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MediaRepository.resolveMetaWithSemaphore(metaSemaphore: Semaphore, resource: MediaRepository.AddonCatalogDescriptor, meta: MediaRepository.UnresolvedAddonMeta): Pair<MediaType, Int>? = metaSemaphore.withPermit { resolveAddonMetaToTmdbRef(resource, meta) }
