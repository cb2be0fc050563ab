/*
 * Loads IMDb ratings one item at a time for actionable, non-IPTV items that are not yet in
 * cardImdbRatings.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.preloadImdbRatingsForHeroItems(items: List<MediaItem>) {
    items
        .filter { isActionableMediaItem(it) && !isIptvItem(it) }
        .forEach { item ->
            val key = "${item.mediaType}_${item.id}"
            // Items that already have a rating are skipped, so repeat calls fetch only the missing
            // ones.
            if (cardImdbRatings.containsKey(key)) return@forEach
            try {
                val rating = mediaRepository.getImdbRating(item.mediaType, item.id)
                if (!rating.isNullOrBlank()) {
                    // The map is written on the main thread. Null or blank ratings and swallowed
                    // failures are never stored, so those items are refetched on the next call.
                    withContext(Dispatchers.Main.immediate) {
                        cardImdbRatings[key] = rating
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
}
