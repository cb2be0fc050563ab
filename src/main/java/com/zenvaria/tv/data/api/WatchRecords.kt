/*
 * Data classes mirroring rows of the watched-episode, watched-movie and playback-position tables,
 * serialized with Gson. `@SerializedName` maps camelCase properties to snake_case column names,
 * and unannotated fields such as source, title, season and progress use their property name as is.
 * Nullable fields default to null, so a row can be built without a profile, Trakt id or timestamp.
 * Timestamps stay plain strings and are never parsed here.
 */
package com.zenvaria.tv.data.api

import com.google.gson.annotations.SerializedName

/** Rows of the cloud account's watched tables, as the sync code writes them (column names in JSON). */
data class WatchedEpisodeRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String? = null,
    @SerializedName("show_tmdb_id") val showTmdbId: Int,
    @SerializedName("season_number") val seasonNumber: Int,
    @SerializedName("episode_number") val episodeNumber: Int,
    @SerializedName("show_trakt_id") val showTraktId: Int? = null,
    @SerializedName("trakt_synced") val traktSynced: Boolean = false,
    @SerializedName("watched_at") val watchedAt: String,
    val source: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)

/**
 * Identifies a movie by tmdb_id alone, where an episode row needs the show id plus season and
 * episode numbers; traktSynced starts false until set.
 */
data class WatchedMovieRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String? = null,
    @SerializedName("tmdb_id") val tmdbId: Int,
    @SerializedName("trakt_id") val traktId: Int? = null,
    @SerializedName("trakt_synced") val traktSynced: Boolean = false,
    @SerializedName("watched_at") val watchedAt: String,
    val source: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)

/** One playback position (continue watching). */
data class WatchHistoryRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String? = null,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("show_tmdb_id") val showTmdbId: Int,
    val season: Int? = null,
    val episode: Int? = null,
    val title: String? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,
    val progress: Float = 0f,
    @SerializedName("position_seconds") val positionSeconds: Long = 0,
    @SerializedName("duration_seconds") val durationSeconds: Long = 0,
    @SerializedName("paused_at") val pausedAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val source: String? = null
)
