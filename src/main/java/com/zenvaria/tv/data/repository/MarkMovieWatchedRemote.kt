/*
 * Inserts one caller-built watched-movie record into Supabase.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedMovieRecord

internal suspend fun TraktSyncService.markMovieWatchedRemote(token: String, record: WatchedMovieRecord) {
    supabaseApi.addWatchedMovie(
        accessToken = token,
        body = record
    )
}
