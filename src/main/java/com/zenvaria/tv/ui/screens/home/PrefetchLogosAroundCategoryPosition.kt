/*
 * Fetches logos for a batch of items in parallel, each on the network dispatcher under a
 * background-priority permit. It then merges the successful results into the logo cache in one
 * step. Null or failed lookups are dropped. Each item's in-flight marker is cleared in its finally
 * block, so a later prefetch can retry it.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun HomeViewModel.prefetchLogosAroundCategoryPosition(itemsToLoad: List<MediaItem>) {
    coroutineScope {
        val jobs = itemsToLoad.map { mediaItem ->
            async(networkDispatcher) {
                val key = "${mediaItem.mediaType}_${mediaItem.id}"
                try {
                    val logoUrl = tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.BACKGROUND) {
                        mediaRepository.getLogoUrl(mediaItem.mediaType, mediaItem.id)
                    }
                    logoUrl?.let { key to it }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the generic catch below does not swallow scope
                    // cancellation.
                    throw e
                } catch (_: Exception) {
                    null
                } finally {
                    logoFetchInFlight.remove(key)
                }
            }
        }

        val logos = jobs.awaitAll().filterNotNull().toMap()
        if (logos.isNotEmpty()) {
            // Publishing is scheduled only when putCachedLogos returns true.
            if (putCachedLogos(logos)) {
                scheduleLogoCachePublish(immediate = true)
            }
            preloadLogoImages(logos.values.toList())
        }
    }
}
