package com.zenvaria.tv.data.repository

/**
 * Snapshot of an MDBList account's watched state. [movies] holds TMDB movie ids; [episodes]
 * holds episode keys as built by [mdbWatchedEpisodeKey].
 */
data class MdbWatchedSnapshot(val movies: Set<Int>, val episodes: Set<String>)

/** Builds the episode key used in [MdbWatchedSnapshot.episodes]. */
internal fun mdbWatchedEpisodeKey(showTmdbId: Int, season: Int, episode: Int): String =
    "$showTmdbId:$season:$episode"
