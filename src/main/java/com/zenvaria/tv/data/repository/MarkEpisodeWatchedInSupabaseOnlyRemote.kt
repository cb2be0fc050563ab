/*
 * Inserts one watched-episode row into Supabase for the active profile, without calling Trakt.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal suspend fun TraktSyncService.markEpisodeWatchedInSupabaseOnlyRemote(
    token: String,
    userId: String,
    showTmdbId: Int,
    season: Int,
    episode: Int,
    showTraktId: Int?,
    now: String
) {
    // The row is stamped traktSynced = true, the "arvio" source tag and the same now value for
    // watchedAt and updatedAt. The Trakt ID may be null.
    supabaseApi.addWatchedEpisode(
        accessToken = token,
        body = WatchedEpisodeRecord(
            userId = userId,
            profileId = activeProfileId(),
            showTmdbId = showTmdbId,
            seasonNumber = season,
            episodeNumber = episode,
            showTraktId = showTraktId,
            traktSynced = true,
            watchedAt = now,
            source = "arvio",
            updatedAt = now
        )
    )
}
