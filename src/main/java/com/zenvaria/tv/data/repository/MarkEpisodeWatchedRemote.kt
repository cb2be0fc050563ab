/*
 * Deletes the active profile's Supabase watched rows for one episode of a show.
 */
package com.zenvaria.tv.data.repository

internal suspend fun TraktSyncService.markEpisodeWatchedRemote(
    token: String,
    userId: String,
    showTmdbId: Int,
    season: Int,
    episode: Int
) {
    // The season and episode filters limit the delete to that single episode, and media type "tv"
    // keeps movie rows with the same ID untouched.
    supabaseApi.deleteWatched(
        accessToken = token,
        userIdFilter = "eq.$userId",
        profileIdFilter = "eq.${activeProfileId()}",
        mediaIdFilter = "eq.${showTmdbId}",
        mediaTypeFilter = "eq.tv",
        seasonFilter = "eq.$season",
        episodeFilter = "eq.$episode"
    )
}
