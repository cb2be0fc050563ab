/*
 * Declares the Trakt calls for device-code sign-in and token refresh; for syncing watched history,
 * playback progress, the watchlist and the account's lists; for reading public lists and comments;
 * and for scrobbling. It also holds the Gson models these calls use. Sign-in runs in order:
 * getDeviceCode, then pollDeviceToken until it returns a TraktToken, whose access token goes into
 * the Authorization header of the account calls. refreshToken later swaps the refresh token for a
 * new TraktToken. Write calls share TraktSyncBody, which names titles by TraktIds, and return a
 * raw JsonObject; getComments and getListItems send no Authorization header.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Trakt (base address Constants.TRAKT_BASE_URL). [auth] is the whole Authorization value
 * ("Bearer …"), [clientId] the app's client id (`trakt-api-key`), [apiVersion] "2". Paged lists
 * come as [Response] so callers can read `X-Pagination-Page-Count`.
 */
interface TraktApi {
    /**
     * Starts device sign-in. userCode and verificationUrl are for the user to enter on another
     * device, deviceCode is what pollDeviceToken sends, and interval and expiresIn bound the
     * polling.
     */
    @POST("oauth/device/code")
    suspend fun getDeviceCode(@Body body: TraktDeviceCodeRequest): TraktDeviceCode

    /** 400 while pending; 404 bad code, 409 used, 410 expired, 418 denied, 429 slow down. */
    @POST("oauth/device/token")
    suspend fun pollDeviceToken(@Body body: TraktDeviceTokenRequest): TraktToken

    /**
     * Exchanges a refresh token for a new TraktToken; the defaults of TraktRefreshTokenRequest
     * supply the grant type and the out-of-band redirect.
     */
    @POST("oauth/token")
    suspend fun refreshToken(@Body body: TraktRefreshTokenRequest): TraktToken

    /**
     * Returns the latest change times, overall and for movies, episodes and shows, per kind of
     * change (watched, paused, watchlisted, hidden).
     */
    @GET("sync/last_activities")
    suspend fun getLastActivities(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): TraktLastActivities

    /**
     * Defaults to extended=noseasons, so TraktWatchedShow.seasons comes back null; pass null to
     * get each show's watched seasons and episodes.
     */
    @GET("sync/watched/shows")
    suspend fun getWatchedShows(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Query("extended") extended: String? = "noseasons"
    ): List<TraktWatchedShow>

    /**
     * Returns paused items of the given type ("episodes" by default), up to limit entries; each
     * TraktPlaybackItem carries progress and pausedAt.
     */
    @GET("sync/playback/{type}")
    suspend fun getPlaybackProgress(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Path("type") type: String = "episodes",
        @Query("limit") limit: Int = 100
    ): List<TraktPlaybackItem>

    /** [section]: progress_watched (hidden shows) or dropped. */
    @GET("users/hidden/{section}")
    suspend fun getHiddenItems(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Path("section") section: String,
        @Query("type") type: String = "show",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): Response<List<TraktHiddenItem>>

    /**
     * All three flags go out as the string "false", so hidden and special episodes are left out of
     * aired, completed and nextEpisode.
     */
    @GET("shows/{id}/progress/watched")
    suspend fun getShowProgress(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Path("id") id: String,
        @Query("hidden") hidden: String = "false",
        @Query("specials") specials: String = "false",
        @Query("count_specials") countSpecials: String = "false"
    ): TraktShowProgress

    /** [type]: movies or shows; [id] a Trakt id, slug or IMDb id. */
    @GET("{type}/{id}/comments/{sort}")
    suspend fun getComments(
        @Header("trakt-api-key") clientId: String,
        @Path("type") type: String,
        @Path("id") id: String,
        @Path("sort") sort: String = "likes",
        @Header("trakt-api-version") apiVersion: String = "2",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): List<TraktComment>

    /**
     * Reads a user's public list with no Authorization header. The result is a Response so the
     * page-count header can be read; paging starts at 1 with 100 items per page.
     */
    @GET("users/{user}/lists/{list}/items")
    suspend fun getListItems(
        @Header("trakt-api-key") clientId: String,
        @Path("user") user: String,
        @Path("list") list: String,
        @Header("trakt-api-version") apiVersion: String = "2",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100
    ): Response<List<TraktPublicListItem>>

    /**
     * Lists owned by the signed-in account, each with the ids the per-list calls below take.
     */
    @GET("users/me/lists")
    suspend fun getUserLists(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): List<TraktUserList>

    /** [id]: a list's Trakt id or slug. */
    @GET("users/me/lists/{id}/items")
    suspend fun getUserListItems(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") id: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): List<TraktPublicListItem>

    /**
     * Adds the titles in body to list id; the reply is kept as a raw JsonObject rather than a
     * typed model.
     */
    @POST("users/me/lists/{id}/items")
    suspend fun addToUserList(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") id: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /**
     * Takes the same body shape as addToUserList; removal is a POST to the /remove path.
     */
    @POST("users/me/lists/{id}/items/remove")
    suspend fun removeFromUserList(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Path("id") id: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /**
     * Marks titles watched. A movie item counts as a whole, while a show item can narrow to the
     * seasons and episodes it lists, each with an optional watchedAt.
     */
    @POST("sync/history")
    suspend fun addToHistory(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /**
     * Removes plays using the same item shape as addToHistory.
     */
    @POST("sync/history/remove")
    suspend fun removeFromHistory(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /**
     * Every movie the account has watched, with play counts and last watch time.
     */
    @GET("sync/watched/movies")
    suspend fun getWatchedMovies(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): List<TraktWatchedMovie>

    /** 204 (no body) when nothing is playing. */
    @GET("users/me/watching")
    suspend fun getWatching(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): Response<TraktWatching>

    /**
     * The account's watchlist as list items, with movie or show set according to type.
     */
    @GET("sync/watchlist")
    suspend fun getWatchlist(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): List<TraktPublicListItem>

    /**
     * Adds titles named by ids in body; movies and shows can go in one request.
     */
    @POST("sync/watchlist")
    suspend fun addToWatchlist(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /**
     * Mirror of addToWatchlist for removal.
     */
    @POST("sync/watchlist/remove")
    suspend fun removeFromWatchlist(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Body body: TraktSyncBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject

    /** [action]: start, pause or stop. */
    @POST("scrobble/{action}")
    suspend fun scrobble(
        @Header("Authorization") auth: String,
        @Header("trakt-api-key") clientId: String,
        @Path("action") action: String,
        @Body body: TraktScrobbleBody,
        @Header("trakt-api-version") apiVersion: String = "2"
    ): JsonObject
}

/**
 * Every id is optional, so a body can name a title by whichever id it has, such as tmdb alone.
 */
data class TraktIds(
    val trakt: Int? = null,
    val slug: String? = null,
    val imdb: String? = null,
    val tmdb: Int? = null,
    val tvdb: Int? = null
)

data class TraktMovie(val title: String? = null, val year: Int? = null, val ids: TraktIds = TraktIds())

/**
 * title defaults to "", and since every field has a default, Gson starts from them, so title stays
 * non-null when omitted.
 */
data class TraktShow(val title: String = "", val year: Int? = null, val ids: TraktIds = TraktIds())

/**
 * season and number are required; title and ids are optional extras.
 */
data class TraktEpisode(
    val season: Int,
    val number: Int,
    val title: String? = null,
    val ids: TraktIds? = null
)

/**
 * One watched show with its totals; per-episode detail sits in seasons only when it is requested.
 */
data class TraktWatchedShow(
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("last_updated_at") val lastUpdatedAt: String? = null,
    val show: TraktShow,
    /** Present unless asked for with extended=noseasons. */
    val seasons: List<TraktWatchedSeason>? = null
)

data class TraktWatchedEpisode(
    val number: Int,
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null
)

data class TraktWatchedSeason(val number: Int, val episodes: List<TraktWatchedEpisode> = emptyList())

/**
 * One watched movie with its play count and latest watch time.
 */
data class TraktWatchedMovie(
    val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    val movie: TraktMovie
)

/** What the account is playing now. */
data class TraktWatching(
    @SerializedName("started_at") val startedAt: String? = null,
    val type: String? = null,
    val movie: TraktMovie? = null,
    val show: TraktShow? = null,
    val episode: TraktEpisode? = null
)

/**
 * aired and completed are episode counts for the show, excluding specials under the flags
 * getShowProgress sends.
 */
data class TraktShowProgress(
    val aired: Int = 0,
    val completed: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("next_episode") val nextEpisode: TraktEpisode? = null,
    @SerializedName("last_episode") val lastEpisode: TraktEpisode? = null
)

/**
 * A list entry is either a movie or a show; type says which of movie and show is filled.
 */
data class TraktPublicListItem(
    val rank: Int? = null,
    val type: String? = null,
    @SerializedName("listed_at") val listedAt: String? = null,
    val movie: TraktMovie? = null,
    val show: TraktShow? = null
)

/**
 * trakt is a Long here, unlike the Int ids in TraktIds.
 */
data class TraktListIds(val trakt: Long? = null, val slug: String? = null)

/** One of the account's own lists. */
data class TraktUserList(
    val name: String = "",
    @SerializedName("item_count") val itemCount: Int = 0,
    val ids: TraktListIds = TraktListIds()
)

/**
 * A hidden entry; type says whether show or movie is set.
 */
data class TraktHiddenItem(
    @SerializedName("hidden_at") val hiddenAt: String? = null,
    val type: String? = null,
    val show: TraktShow? = null,
    val movie: TraktMovie? = null
)

/**
 * One paused item. id is the playback entry's own id, and episode items carry both episode and
 * show.
 */
data class TraktPlaybackItem(
    val id: Long = 0,
    val progress: Float = 0f,
    @SerializedName("paused_at") val pausedAt: String? = null,
    val type: String? = null,
    val movie: TraktMovie? = null,
    val episode: TraktEpisode? = null,
    val show: TraktShow? = null
)

/**
 * Timestamps of the last change of each kind within one group.
 */
data class TraktActivityGroup(
    @SerializedName("watched_at") val watchedAt: String? = null,
    @SerializedName("paused_at") val pausedAt: String? = null,
    @SerializedName("watchlisted_at") val watchlistedAt: String? = null,
    @SerializedName("hidden_at") val hiddenAt: String? = null
)

/**
 * all is the time of the latest change of any kind.
 */
data class TraktLastActivities(
    val all: String? = null,
    val movies: TraktActivityGroup? = null,
    val episodes: TraktActivityGroup? = null,
    val shows: TraktActivityGroup? = null
)

data class TraktUserStats(
    val rating: Int? = null,
    @SerializedName("play_count") val playCount: Int? = null,
    @SerializedName("completed_count") val completedCount: Int? = null
)

data class TraktUser(val username: String? = null, val name: String? = null)

/**
 * spoiler marks comment text that reveals plot; userStats holds the commenter's rating and counts
 * for this title.
 */
data class TraktComment(
    val id: Long = 0,
    val comment: String? = null,
    val spoiler: Boolean = false,
    val review: Boolean? = null,
    val likes: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("user_stats") val userStats: TraktUserStats? = null,
    val user: TraktUser? = null
)

/**
 * Body of getDeviceCode, carrying only the app's client id.
 */
data class TraktDeviceCodeRequest(@SerializedName("client_id") val clientId: String)

/**
 * expiresIn and interval are in seconds: polling should wait at least interval between tries and
 * stop once expiresIn has passed.
 */
data class TraktDeviceCode(
    @SerializedName("device_code") val deviceCode: String,
    @SerializedName("user_code") val userCode: String,
    @SerializedName("verification_url") val verificationUrl: String,
    @SerializedName("expires_in") val expiresIn: Int,
    val interval: Int
)

/**
 * code is the deviceCode returned by getDeviceCode.
 */
data class TraktDeviceTokenRequest(
    val code: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String
)

/**
 * The defaults supply the refresh grant and the out-of-band redirect, so callers pass only the
 * token and the app credentials.
 */
data class TraktRefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("redirect_uri") val redirectUri: String = "urn:ietf:wg:oauth:2.0:oob",
    @SerializedName("grant_type") val grantType: String = "refresh_token"
)

/**
 * refreshToken holds the value the refreshToken call later sends; expiresIn is a lifetime in
 * seconds counted from createdAt.
 */
data class TraktToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long = 0,
    @SerializedName("created_at") val createdAt: Long = 0
)

/**
 * One episode number with an optional watch time.
 */
data class TraktSyncEpisode(val number: Int, @SerializedName("watched_at") val watchedAt: String? = null)

data class TraktSyncSeason(val number: Int, val episodes: List<TraktSyncEpisode>)

/**
 * seasons is set only for shows that narrow to specific episodes; movies use ids and watchedAt
 * alone.
 */
data class TraktSyncItem(
    val ids: TraktIds,
    @SerializedName("watched_at") val watchedAt: String? = null,
    val seasons: List<TraktSyncSeason>? = null
)

/**
 * Either list may be null, so one body can carry movies, shows or both.
 */
data class TraktSyncBody(
    val movies: List<TraktSyncItem>? = null,
    val shows: List<TraktSyncItem>? = null
)

/**
 * progress is the playback position sent with start, pause or stop. A movie scrobble sets movie,
 * and an episode scrobble sets show and episode.
 */
data class TraktScrobbleBody(
    val progress: Float,
    val movie: TraktMovie? = null,
    val show: TraktShow? = null,
    val episode: TraktEpisode? = null
)
