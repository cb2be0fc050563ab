/*
 * Resolves one home server catalog item while holding a permit from the caller's semaphore, and
 * returns null if resolution throws.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MediaRepository.resolveHomeServerOrderedItem(
    semaphore: Semaphore,
    serverItem: HomeServerCatalogItem
): MediaItem? = semaphore.withPermit {
    runCatching { resolveHomeServerCatalogItem(serverItem) }.getOrNull()
}
