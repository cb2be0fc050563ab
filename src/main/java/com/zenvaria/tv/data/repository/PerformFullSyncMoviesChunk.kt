/*
 * Uploads one chunk of watched-movie records to Supabase in a single request.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedMovieRecord

internal suspend fun TraktSyncService.performFullSyncMoviesChunk(token: String, chunk: List<WatchedMovieRecord>) {
    // The caller does the chunking; the list is sent as it is.
    supabaseApi.addWatchedMovies(
        accessToken = token,
        body = chunk
    )
}
