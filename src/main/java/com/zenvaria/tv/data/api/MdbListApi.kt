/*
 * Retrofit declarations of the MDBList endpoints for scrobbling, the watchlist and the user's
 * lists, plus the Gson-mapped request and response bodies. Retrofit leaves out a null header or
 * query parameter, so only the credential that was passed is sent. Request bodies identify every
 * title by its TMDB id alone.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * MDBList (base address Constants.MDBLIST_BASE_URL). Each call is authorised either by an OAuth
 * token (`Authorization: Bearer …`) or by a personal key (`apikey` query); the unused one is null.
 */
interface MdbListApi {
    /** [action]: start, pause or stop. */
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Path("action") action: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbScrobbleBody
    ): JsonElement?

    @POST("scrobble/clear")
    suspend fun scrobbleClear(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbScrobbleClearBody
    ): JsonElement?

    @GET("user")
    suspend fun getUser(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): MdbUser

    /** [action]: add or remove. */
    @POST("watchlist/items/{action}")
    suspend fun modifyWatchlist(
        @Path("action") action: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbWatchlistModifyBody
    ): MdbCountResponse?

    /** The lists the user owns. */
    @GET("lists/user")
    suspend fun getUserLists(
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?
    ): List<MdbUserList>

    /**
     * Takes the same body type as modifyWatchlist, with listId and action both placed in the path.
     */
    @POST("lists/{listId}/items/{action}")
    suspend fun modifyList(
        @Path("listId") listId: Long,
        @Path("action") action: String,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Body body: MdbWatchlistModifyBody
    ): MdbListModifyResponse

    /** An array of items, or an object with `movies`/`shows`/`items` arrays. */
    @GET("lists/{listId}/items")
    suspend fun getListItems(
        @Path("listId") listId: Long,
        @Header("Authorization") authorization: String?,
        @Query("apikey") apiKey: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): JsonElement?
}

data class MdbUser(
    @SerializedName("user_id") val userId: Long? = null,
    val username: String? = null
)

data class MdbUserList(
    val id: Long = 0,
    val name: String? = null,
    val slug: String? = null,
    val items: Int? = null
)

/**
 * Scrobble ids and watchlist refs both carry only the TMDB id.
 */
data class MdbIds(val tmdb: Int)

data class MdbScrobbleMovie(val ids: MdbIds)

data class MdbScrobbleEpisodeNumber(val number: Int)

/**
 * The episode number is wrapped as its own object. For example, season 2 episode 5 serialises as
 * season 2 with episode holding number 5, under show.season.
 */
data class MdbScrobbleSeason(val season: Int, val episode: MdbScrobbleEpisodeNumber)

data class MdbScrobbleShow(val ids: MdbIds, val season: MdbScrobbleSeason)

/**
 * Gson leaves out null fields unless serializeNulls is enabled, so only the movie or show object
 * that is set is sent.
 */
data class MdbScrobbleBody(
    val progress: Float,
    val movie: MdbScrobbleMovie? = null,
    val show: MdbScrobbleShow? = null
)

data class MdbScrobbleClearBody(
    val movie: MdbScrobbleMovie? = null,
    val show: MdbScrobbleShow? = null
)

data class MdbTmdbRef(val tmdb: Int)

data class MdbWatchlistModifyBody(
    val movies: List<MdbTmdbRef>? = null,
    val shows: List<MdbTmdbRef>? = null
)

/**
 * Each count defaults to 0 when its field is absent from the answer.
 */
data class MdbCounts(val movies: Int = 0, val shows: Int = 0)

/**
 * added, removed, existing and not_found each count movies and shows per outcome, and each is null
 * when the answer leaves it out.
 */
data class MdbCountResponse(
    val added: MdbCounts? = null,
    val removed: MdbCounts? = null,
    val existing: MdbCounts? = null,
    @SerializedName("not_found") val notFound: MdbCounts? = null
)

data class MdbListModifyResponse(
    val added: MdbCounts? = null,
    val removed: MdbCounts? = null,
    val existing: MdbCounts? = null,
    @SerializedName("not_found") val notFound: MdbCounts? = null
)
