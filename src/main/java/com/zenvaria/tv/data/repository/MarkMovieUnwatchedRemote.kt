/*
 * Deletes the active profile's watched-movie rows for one TMDB ID, with no media-type filter.
 */
package com.zenvaria.tv.data.repository

internal suspend fun TraktSyncService.markMovieUnwatchedRemote(
    token: String,
    userId: String,
    tmdbId: Int
) {
    supabaseApi.deleteWatchedMovie(
        accessToken = token,
        userIdFilter = "eq.$userId",
        profileIdFilter = "eq.${activeProfileId()}",
        mediaIdFilter = "eq.$tmdbId"
    )
}
