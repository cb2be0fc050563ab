/*
 * Caches providedImdbId only when no usable cached id exists, then resolves external ids and
 * stores the tvdbId.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

private suspend fun PlayerViewModel.resolveTvdbIdStep(
    mediaType: MediaType,
    mediaId: Int,
    providedImdbId: String,
    cachedImdbId: String?
) {
    // A blank cached id counts as missing.
    if (cachedImdbId.isNullOrBlank()) {
        mediaRepository.cacheImdbId(mediaType, mediaId, providedImdbId)
    }

    currentTvdbId = resolveExternalIds(mediaType, mediaId).tvdbId
}
