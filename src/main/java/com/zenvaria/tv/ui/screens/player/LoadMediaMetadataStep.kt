/*
 * Forwards the media type and id straight to fetchMediaMetadata.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

private suspend fun PlayerViewModel.loadMediaMetadataStep(mediaType: MediaType, mediaId: Int) {
    fetchMediaMetadata(mediaType, mediaId)
}
