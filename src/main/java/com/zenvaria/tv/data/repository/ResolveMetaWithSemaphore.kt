package com.zenvaria.tv.data.repository

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import unnamed.ColorStop

/**
 * The permit spans the whole lookup, capping concurrent lookups at the semaphore's size.
 */
internal suspend fun MediaRepository.resolveMetaWithSemaphore(metaSemaphore: Semaphore, resource: MediaRepository.AddonCatalogDescriptor, meta: MediaRepository.UnresolvedAddonMeta): ColorStop? = metaSemaphore.withPermit { resolveAddonMetaToTmdbRef(resource, meta) }
