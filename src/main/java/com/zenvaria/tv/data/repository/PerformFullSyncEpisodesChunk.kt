/*
 * Uploads one chunk of watched-episode records to Supabase in a single request.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal suspend fun TraktSyncService.performFullSyncEpisodesChunk(token: String, chunk: List<WatchedEpisodeRecord>) {
    // The caller does the chunking; the list is sent as it is.
    supabaseApi.addWatchedEpisodes(
        accessToken = token,
        body = chunk
    )
}
