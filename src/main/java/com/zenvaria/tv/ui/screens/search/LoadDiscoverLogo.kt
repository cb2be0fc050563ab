/*
 * Asks the repository for a media item's logo URL by type and id.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.MediaItem

suspend fun SearchViewModel.loadDiscoverLogo(mediaItem: MediaItem): String? =
    mediaRepository.getLogoUrl(mediaItem.mediaType, mediaItem.id)
