package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType

/**
 * Metadata fetch for the media being loaded.
 * A failure is handed to the handler that [childFailed] returns for "metadata".
 */
internal suspend fun PlayerViewModel.loadMediaMetadata(
    mediaType: MediaType,
    mediaId: Int,
    childFailed: (String) -> (Throwable) -> Unit,
) {
    // Any throwable from the fetch goes to the "metadata" handler rather than to the caller.
    runCatching {
        fetchMediaMetadata(mediaType, mediaId)
    }.onFailure(childFailed("metadata"))
}
