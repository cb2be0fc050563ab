/*
 * Fetches an item's logo URL directly from the media repository, without caching or error
 * handling.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal suspend fun HomeViewModel.fetchCategoryLogoUrl(item: MediaItem): String? {
    return mediaRepository.getLogoUrl(item.mediaType, item.id)
}
