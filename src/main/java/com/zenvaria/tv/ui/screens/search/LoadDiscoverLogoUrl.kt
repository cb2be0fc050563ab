package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolve a single item's logo URL while holding a [slots] permit. Each lookup is
 * bounded both by its own [withTimeoutOrNull] and by the semaphore.
 * A failure or timeout for one item yields `null` and never affects the others.
 * A resolved logo is cached and returned keyed by "<mediaType>_<id>".
 */
internal suspend fun SearchViewModel.loadLogoUrl(
    item: MediaItem,
    slots: Semaphore,
): Pair<String, String>? {
    // Must match the distinctBy key in loadDiscoverRowsBatch so that results merge under the same
    // entry.
    val key = "${item.mediaType}_${item.id}"
    // The permit is taken before the timeout starts, so time spent queued for a slot does not
    // count against the 2s.
    val logoUrl = slots.withPermit {
        try {
            withTimeoutOrNull(timeMillis = 2_000) {
                mediaRepository.getLogoUrl(item.mediaType, item.id)
            }
        } catch (error: CancellationException) {
            // withTimeoutOrNull's own timeout already returns null, so only outer cancellation
            // reaches here.
            throw error // never swallow cooperative cancellation
        } catch (_: Exception) {
            null
        }
    }
    // Blank URLs are neither cached nor returned.
    if (logoUrl.isNullOrBlank()) return null
    mediaRepository.cacheLogoUrl(item.mediaType, item.id, logoUrl)
    return Pair(key, logoUrl)
}
