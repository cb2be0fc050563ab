/*
 * Deletes the active profile's Supabase watched-history rows for one movie, matched by user ID,
 * TMDB ID and media type "movie".
 */
package com.zenvaria.tv.data.repository

internal suspend fun TraktSyncService.clearMovieWatchedRemote(
    token: String,
    userId: String,
    tmdbId: Int
) {
    // Each filter is a PostgREST-style "eq." equality match, and all of them must match for a row
    // to be deleted.
    supabaseApi.deleteWatched(
        accessToken = token,
        userIdFilter = "eq.$userId",
        profileIdFilter = "eq.${activeProfileId()}",
        mediaIdFilter = "eq.$tmdbId",
        mediaTypeFilter = "eq.movie"
    )
}
