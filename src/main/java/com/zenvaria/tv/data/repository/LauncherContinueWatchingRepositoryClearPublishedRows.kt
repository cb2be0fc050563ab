/*
 * Deletes what the launcher shows for this repository, on the IO dispatcher: preview programs in
 * the existing channel, watch-next programs and cached artwork.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal suspend fun LauncherContinueWatchingRepository.clearPublishedRows() {
        withContext(Dispatchers.IO) {
            runTvProviderCall("clear launcher continue watching") {
                val channelId = findExistingChannelId()
                // With no channel there are no preview programs to delete, but watch-next programs
                // and artwork are still cleared.
                if (channelId != null) {
                    deletePreviewPrograms(channelId)
                }
                deleteWatchNextPrograms()
                artworkRepository.clear()
            }
        }
    }
