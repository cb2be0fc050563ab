/*
 * Declares the Retrofit calls that read, write and delete the account's cloud rows: profiles,
 * watch history, watched episodes and movies, and the watchlist. Every read and delete filters on
 * user_id, and all but getProfiles also filter on profile_id, so a caller needs both ids before it
 * can touch a profile's rows. Every write is a POST whose on_conflict columns are the table's key
 * and whose Prefer header defaults to UPSERT. Sending a row again therefore updates it in place
 * rather than adding a second copy.
 */
package com.zenvaria.tv.data.api

import com.zenvaria.tv.data.repository.WatchHistoryEntry
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The cloud account's tables (PostgREST under Constants.SUPABASE_URL + "rest/v1/"). [accessToken]
 * is the whole Authorization value ("Bearer …"); the project key goes in by the client's
 * interceptor. Filters are PostgREST's ("eq.value"); writes are upserts on the rows' keys.
 */
interface SupabaseApi {
    /** Deletes playback positions (continue watching rows); a null filter is left out. */
    @DELETE("rest/v1/watch_history")
    suspend fun deleteWatched(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String,
        @Query("show_tmdb_id") mediaIdFilter: String,
        @Query("media_type") mediaTypeFilter: String? = null,
        @Query("season") seasonFilter: String? = null,
        @Query("episode") episodeFilter: String? = null
    )

    /**
     * All three filters are required, so this delete is always narrowed to one account, one
     * profile and one tmdb_id. Each value needs PostgREST's operator prefix, e.g. "eq.603".
     */
    @DELETE("rest/v1/watched_movies")
    suspend fun deleteWatchedMovie(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String,
        @Query("tmdb_id") mediaIdFilter: String
    )

    /**
     * With UPSERT, posting the same user, profile, show, season and episode again merges into the
     * existing row instead of failing on the key.
     */
    @POST("rest/v1/watched_episodes?on_conflict=user_id,profile_id,show_tmdb_id,season_number,episode_number")
    suspend fun addWatchedEpisode(
        @Header("Authorization") accessToken: String,
        @Body body: WatchedEpisodeRecord,
        @Header("Prefer") prefer: String = UPSERT
    )

    /**
     * Sends the whole list as one request under the same conflict key as addWatchedEpisode, so
     * rows already stored are merged rather than duplicated.
     */
    @POST("rest/v1/watched_episodes?on_conflict=user_id,profile_id,show_tmdb_id,season_number,episode_number")
    suspend fun addWatchedEpisodes(
        @Header("Authorization") accessToken: String,
        @Body body: List<WatchedEpisodeRecord>,
        @Header("Prefer") prefer: String = UPSERT
    )

    /**
     * Keyed on account, profile and tmdb_id only, so a movie has at most one watched row per
     * profile.
     */
    @POST("rest/v1/watched_movies?on_conflict=user_id,profile_id,tmdb_id")
    suspend fun addWatchedMovie(
        @Header("Authorization") accessToken: String,
        @Body body: WatchedMovieRecord,
        @Header("Prefer") prefer: String = UPSERT
    )

    @POST("rest/v1/watched_movies?on_conflict=user_id,profile_id,tmdb_id")
    suspend fun addWatchedMovies(
        @Header("Authorization") accessToken: String,
        @Body body: List<WatchedMovieRecord>,
        @Header("Prefer") prefer: String = UPSERT
    )

    /**
     * The conflict key includes media_type, season and episode, so each episode keeps its own
     * playback row per profile, and a repeat post for that episode overwrites it.
     */
    @POST("rest/v1/watch_history?on_conflict=user_id,profile_id,media_type,show_tmdb_id,season,episode")
    suspend fun addWatchHistory(
        @Header("Authorization") accessToken: String,
        @Body body: WatchHistoryRecord,
        @Header("Prefer") prefer: String = UPSERT
    )

    /**
     * Returns every column of every row matching both filters, decoded as WatchHistoryEntry.
     */
    @GET("rest/v1/watch_history")
    suspend fun getWatchHistory(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String,
        @Query("select") select: String = "*"
    ): List<WatchHistoryEntry>

    /**
     * Filters on the account only, so the result holds all of that account's profiles.
     */
    @GET("rest/v1/profiles")
    suspend fun getProfiles(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("select") select: String = "*"
    ): List<CloudProfileRecord>

    /**
     * Keyed on user_id and profile_id, so resending a profile with a new name, PIN or kids level
     * replaces those values.
     */
    @POST("rest/v1/profiles?on_conflict=user_id,profile_id")
    suspend fun upsertProfiles(
        @Header("Authorization") accessToken: String,
        @Body body: List<CloudProfileRecord>,
        @Header("Prefer") prefer: String = UPSERT
    )

    @DELETE("rest/v1/profiles")
    suspend fun deleteProfile(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String
    )

    @GET("rest/v1/watchlist")
    suspend fun getWatchlist(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String,
        @Query("select") select: String = "*"
    ): List<CloudWatchlistRecord>

    /**
     * media_type is part of the key, so the same tmdb_id saved as a movie and as a show stays two
     * separate rows.
     */
    @POST("rest/v1/watchlist?on_conflict=user_id,profile_id,media_type,tmdb_id")
    suspend fun addWatchlistItems(
        @Header("Authorization") accessToken: String,
        @Body body: List<CloudWatchlistRecord>,
        @Header("Prefer") prefer: String = UPSERT
    )

    /**
     * Takes all four columns of addWatchlistItems' conflict key, so at most one watchlist row
     * matches.
     */
    @DELETE("rest/v1/watchlist")
    suspend fun deleteWatchlistItem(
        @Header("Authorization") accessToken: String,
        @Query("user_id") userIdFilter: String,
        @Query("profile_id") profileIdFilter: String,
        @Query("media_type") mediaTypeFilter: String,
        @Query("tmdb_id") tmdbIdFilter: String
    )

    companion object {
        // The Prefer value PostgREST reads to merge a row that hits the on_conflict key instead of
        // rejecting it. Every write method uses it as its default.
        const val UPSERT = "resolution=merge-duplicates"
    }
}

/** A row of the profiles table: one per profile of the account, PIN and kids level included. */
data class CloudProfileRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String,
    val name: String,
    @SerializedName("kids_level") val kidsLevel: String? = null,
    val pin: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)

/** A row of the watchlist table. */
data class CloudWatchlistRecord(
    @SerializedName("user_id") val userId: String,
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("media_type") val mediaType: String,
    @SerializedName("tmdb_id") val tmdbId: Int,
    @SerializedName("added_at") val addedAt: Long = 0L
)
