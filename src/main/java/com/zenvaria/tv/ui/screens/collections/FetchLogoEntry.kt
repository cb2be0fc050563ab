/*
 * Looks up an item's logo URL and returns it keyed by media type and id, or null when the URL is
 * missing or blank.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

internal suspend fun CollectionDetailsViewModel.fetchLogoEntry(
    item: MediaItem
): Pair<String, String>? {
    val key = "${item.mediaType}_${item.id}"
    val logoUrl = collectionResultOrNull { mediaRepository.getLogoUrl(item.mediaType, item.id) }
    return if (!logoUrl.isNullOrBlank()) {
        key to logoUrl
    } else {
        null
    }
}
