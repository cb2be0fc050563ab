/*
 * Stores the tvdbId from resolveExternalIds in currentTvdbId, overwriting any earlier value.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

private suspend fun PlayerViewModel.resolveTvdbId(mediaType: MediaType, mediaId: Int) {
    currentTvdbId = resolveExternalIds(mediaType, mediaId).tvdbId
}
