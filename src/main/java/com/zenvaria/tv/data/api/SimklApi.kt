package com.zenvaria.tv.data.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Simkl (base address Constants.SIMKL_BASE_URL). Calls carry the user's token and the app's
 * client id (`simkl-api-key`); answers are returned as JSON objects for the sync code to read.
 */
interface SimklApi {
    @POST("sync/history")
    suspend fun addToHistory(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Body body: SimklSyncHistoryBody,
        @Query("app-name") appName: String? = null
    ): JsonObject

    /** A public Simkl list and its titles. */
    @GET("lists/{id}")
    suspend fun getList(@Path("id") id: Long, @Header("simkl-api-key") clientId: String): SimklList

    /** Starts a PIN sign-in: the user enters [SimklPinResponse.userCode] on Simkl's page. */
    @GET("oauth/pin")
    suspend fun requestPin(@Query("client_id") clientId: String): SimklPinResponse

    /** result "OK" with the token once the PIN was entered, else "KO" with a message. */
    @GET("oauth/pin/{userCode}")
    suspend fun checkPin(@Path("userCode") userCode: String, @Query("client_id") clientId: String): SimklPinStatus

    /** [action]: start, pause or stop. */
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Path("action") action: String,
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Body body: SimklScrobbleBody
    ): JsonObject

    /** Everything in the user's lists of [type] (shows, movies, anime or all), [status] of "all". */
    @GET("sync/all-items/{type}/{status}")
    suspend fun getAllItems(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Path("type") type: String,
        @Path("status") status: String = "all",
        @Query("date_from") dateFrom: String? = null,
        @Query("extended") extended: String = "full",
        @Query("episode_watched_at") episodeWatchedAt: String = "yes",
        @Query("memos") memos: String = "yes",
        @Query("next_watch_info") nextWatchInfo: String = "yes"
    ): JsonObject

    /** What changed since [dateFrom]. */
    @GET("sync/all-items")
    suspend fun getAllItemsDelta(
        @Header("Authorization") authorization: String,
        @Header("simkl-api-key") clientId: String,
        @Query("date_from") dateFrom: String,
        @Query("extended") extended: String = "full_anime_seasons",
        @Query("episode_watched_at") episodeWatchedAt: String = "yes",
        @Query("memos") memos: String = "yes",
        @Query("next_watch_info") nextWatchInfo: String = "yes"
    ): JsonObject
}

data class SimklList(val items: List<SimklListItem> = emptyList())

/** A list entry: [type] movie, show or anime ([animeType] movie or tv), with the ids Simkl knows. */
data class SimklListItem(
    val type: String? = null,
    @SerializedName("anime_type") val animeType: String? = null,
    val title: String = "",
    val tmdb: Int? = null,
    val imdb: String? = null,
    val tvdb: Int? = null
)

data class SimklIds(
    val simkl: Int? = null,
    val tmdb: Int? = null,
    val imdb: String? = null,
    val tvdb: Int? = null
)

data class SimklHistoryEpisode(val number: Int, @SerializedName("watched_at") val watchedAt: String? = null)

data class SimklHistorySeason(val number: Int, val episodes: List<SimklHistoryEpisode> = emptyList())

data class SimklHistoryItem(
    val ids: SimklIds,
    val title: String? = null,
    val year: Int? = null,
    @SerializedName("watched_at") val watchedAt: String? = null,
    val seasons: List<SimklHistorySeason>? = null
)

data class SimklSyncHistoryBody(
    val movies: List<SimklHistoryItem>? = null,
    val shows: List<SimklHistoryItem>? = null
)

data class SimklPinResponse(
    val result: String? = null,
    @SerializedName("user_code") val userCode: String? = null,
    @SerializedName("verification_url") val verificationUrl: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    val interval: Int? = null,
    val message: String? = null
)

data class SimklPinStatus(
    val result: String? = null,
    @SerializedName("access_token") val accessToken: String? = null,
    val message: String? = null
)

data class SimklScrobbleMedia(val ids: SimklIds)

data class SimklScrobbleEpisode(val season: Int, val number: Int)

data class SimklScrobbleBody(
    val progress: Float,
    val movie: SimklScrobbleMedia? = null,
    val show: SimklScrobbleMedia? = null,
    val episode: SimklScrobbleEpisode? = null
)
