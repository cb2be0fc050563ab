/*
 * Sends one watch-history record to Supabase during a full sync.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchHistoryRecord

internal suspend fun TraktSyncService.performFullSyncWatchHistoryChunk(token: String, record: WatchHistoryRecord) {
    // Only one record is sent, even though the function name says chunk.
    supabaseApi.addWatchHistory(
        accessToken = token,
        body = record
    )
}
