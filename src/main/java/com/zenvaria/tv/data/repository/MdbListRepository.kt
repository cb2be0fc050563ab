package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbIds
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.MdbScrobbleBody
import com.zenvaria.tv.data.api.MdbScrobbleEpisodeNumber
import com.zenvaria.tv.data.api.MdbScrobbleMovie
import com.zenvaria.tv.data.api.MdbScrobbleSeason
import com.zenvaria.tv.data.api.MdbScrobbleShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException
import com.google.gson.JsonParser
import com.zenvaria.tv.data.api.MdbCountResponse
import com.zenvaria.tv.data.api.MdbListModifyResponse
import com.zenvaria.tv.data.api.MdbTmdbRef
import com.zenvaria.tv.data.api.MdbWatchlistModifyBody
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.data.repository.sync.SyncProviderStore

@Singleton
class MdbListRepository @Inject constructor(
    internal val api: MdbListApi,
    private val store: SyncProviderStore,
    internal val profileManager: ProfileManager
) {

    /** A resolved MDBList credential: an OAuth access token or a personal API key. */
    internal sealed class MdbListAuth {
        data class OAuth(val accessToken: String) : MdbListAuth()
        data class ApiKey(val apiKey: String) : MdbListAuth()
    }

    /**
     * Reports playback [progress] (0–100, rounded to two decimals) for a movie or an episode.
     * A 401 on an OAuth token triggers one retry with a refreshed token; any failure is logged
     * and swallowed.
     */
    suspend fun scrobble(
        progress: Float,
        mediaType: MediaType,
        tmdbId: Int,
        season: Int?,
        episode: Int?,
        action: String
    ): Unit = withContext(Dispatchers.IO) {
        // Clamp to 0–100, then round to two decimals: 42.346 becomes 4234.6, rounds to 4235, and
        // ends as 42.35. A value of 150 becomes 100.
        val clampedProgress = (progress.coerceIn(0f, 100f) * 100f).roundToInt() / 100f
        val tmdbIds = MdbIds(tmdb = tmdbId)

        val body: MdbScrobbleBody
        if (mediaType == MediaType.MOVIE) {
            body = MdbScrobbleBody(clampedProgress, movie = MdbScrobbleMovie(ids = tmdbIds))
        } else {
            // An episode cannot be scrobbled without both numbers, so nothing is sent and nothing
            // is logged.
            if (season == null || episode == null) return@withContext
            body = MdbScrobbleBody(
                clampedProgress,
                show = MdbScrobbleShow(
                    tmdbIds,
                    MdbScrobbleSeason(season, MdbScrobbleEpisodeNumber(episode))
                )
            )
        }

        try {
            val profileId = profileManager.getProfileIdSync()
            val auth = resolveAuth(profileId, false)
                ?: throw IllegalStateException("MDBList authentication unavailable; reconnect or retry")
            try {
                when (auth) {
                    is MdbListAuth.OAuth -> api.scrobble(action, "Bearer ${auth.accessToken}", null, body)
                    is MdbListAuth.ApiKey -> api.scrobble(action, null, auth.apiKey, body)
                }
            } catch (e: HttpException) {
                // Only a 401 on an OAuth token is retried, and only once. API-key failures and
                // other statuses go to the outer log.
                if (e.code() != 401 || auth !is MdbListAuth.OAuth) throw e
                // Token was revoked or rotated server-side. Refresh and retry once.
                val refreshed = resolveAuth(profileId, true, auth.accessToken)
                if (refreshed is MdbListAuth.OAuth) {
                    api.scrobble(action, "Bearer ${refreshed.accessToken}", null, body)
                } else {
                    throw e
                }
            }
        } catch (e: Exception) {
            // Cancellation must propagate, not be logged and swallowed like other failures.
            if (e is CancellationException) throw e
            AppLogger.e(TAG, "scrobble $action failed", e)
        }
    }

    /**
     * Checks that [key] is accepted by MDBList by fetching the user it belongs to.
     */
    suspend fun validateKey(key: String): Boolean = withContext(Dispatchers.IO) {
        val trimmed = key.trim()
        // A blank key is rejected without a network call.
        if (trimmed.isEmpty()) return@withContext false
        try {
            api.getUser(null, trimmed).username != null
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }
    }

    internal val TAG = "MdbListRepo"

    /** Connected when the profile has an OAuth token or a personal API key. */
    fun isConnected(): Boolean = store.mdbListAccessToken != null || store.mdbListApiKey != null

    /** Stores [key] for the profile once MDBList accepts it. */
    suspend fun connectWithApiKey(key: String): Boolean {
        if (!validateKey(key)) return false
        store.mdbListApiKey = key.trim()
        return true
    }

    fun disconnect() {
        store.mdbListApiKey = null
        store.mdbListAccessToken = null
        store.mdbListRefreshToken = null
    }

    /** Clears the scrobble of a movie or an episode; failures are logged. */
    suspend fun clearScrobble(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?) =
        ClearPlaybackScrobble(mediaType, tmdbId, season, episode, this)()

    /**
     * The profile's credential: its OAuth token, else its API key. With [forceRefresh] a token
     * the server rejected ([rejectedOAuthToken]) is dropped, so the API key (if any) is used.
     */
    internal suspend fun resolveAuth(
        profileId: String,
        forceRefresh: Boolean,
        rejectedOAuthToken: String? = null
    ): MdbListAuth? {
        val token = store.mdbListAccessToken
        if (forceRefresh && token != null && token == rejectedOAuthToken) {
            AppLogger.w(TAG, "OAuth token of profile $profileId rejected; dropped")
            store.mdbListAccessToken = null
        } else if (token != null) {
            return MdbListAuth.OAuth(token)
        }
        return store.mdbListApiKey?.let { MdbListAuth.ApiKey(it) }
    }

    /** Whether a list change took effect: the title counts as added (or already there) or removed. */
    internal fun listChangeAccepted(response: MdbListModifyResponse, mediaType: MediaType, add: Boolean): Boolean {
        val counts = if (add) listOfNotNull(response.added, response.existing) else listOfNotNull(response.removed)
        return counts.any { if (mediaType == MediaType.MOVIE) it.movies > 0 else it.shows > 0 }
    }

    companion object {
        /** Order in which external ratings are shown. */
        val RATING_SOURCE_ORDER = listOf("imdb", "tmdb", "trakt", "letterboxd", "tomatoes", "popcorn", "metacritic", "mal")
    }
}

/** Result of a failed MDBList device-code poll. */
enum class MdbListDeviceError { AUTHORIZATION_PENDING, SLOW_DOWN, ACCESS_DENIED, EXPIRED_TOKEN, OTHER }

/** One external rating of a title as MDBList gives it. */
data class MdbExternalRating(val source: String, val value: Double? = null, val votes: Int? = null)

/**
 * Maps a failed device-code poll to a [MdbListDeviceError], using the `error` field of the
 * response body when present and falling back to the HTTP status and body text.
 */
fun parseMdbListDeviceError(throwable: Throwable): MdbListDeviceError {
    val httpException = throwable as? HttpException
    // A non-HTTP throwable gets -1 and no body, so none of the status-based branches can match it.
    val code = httpException?.code() ?: -1
    val body = httpException?.let {
        runCatching { it.response()?.errorBody()?.string() }.getOrNull()
    }
    val errorCode = if (body != null && !body.isBlank()) {
        // Gson is tried first and JSONObject is the fallback. A body that is not JSON, or has no
        // usable "error" field, leaves errorCode null.
        runCatching { JsonParser.parseString(body).asJsonObject.get("error")?.asString }.getOrNull()
            ?: runCatching {
                JSONObject(body).optString("error").takeIf { !it.isBlank() }
            }.getOrNull()
    } else {
        null
    }

    // Pending is checked before every other case, so a 400 body that mentions "pending" anywhere
    // counts as pending even if it also names another error. A throwable message containing
    // "pending" counts too, whatever the status.
    if (errorCode == "authorization_pending" ||
        (code == 400 && body != null &&
            (body.contains("authorization_pending", ignoreCase = true) ||
                body.contains("pending", ignoreCase = true))) ||
        throwable.message?.contains("pending", ignoreCase = true) == true
    ) {
        return MdbListDeviceError.AUTHORIZATION_PENDING
    }

    return when {
        // A 429 status alone maps to SLOW_DOWN, as a 403 alone maps to ACCESS_DENIED.
        errorCode == "slow_down" || code == 429 ||
            (code == 400 && body != null && body.contains("slow_down", ignoreCase = true)) ->
            MdbListDeviceError.SLOW_DOWN
        errorCode == "access_denied" || code == 403 ||
            (code == 400 && body != null && body.contains("access_denied", ignoreCase = true)) ->
            MdbListDeviceError.ACCESS_DENIED
        errorCode == "expired_token" ||
            (code == 400 && body != null && body.contains("expired_token", ignoreCase = true)) ->
            MdbListDeviceError.EXPIRED_TOKEN
        else -> MdbListDeviceError.OTHER
    }
}

/**
 * MDBList user-properties write helpers: add/remove item in the watchlist.
 * An expired OAuth token (401) is refreshed once and the request retried.
 */
suspend fun MdbListRepository.modifyWatchlist(
    mediaType: MediaType,
    tmdbId: Int,
    action: String,
): Boolean {
    return try {
        // Every type other than MOVIE is sent as a show.
        val body = if (mediaType == MediaType.MOVIE) {
            MdbWatchlistModifyBody(movies = listOf(MdbTmdbRef(tmdbId)))
        } else {
            MdbWatchlistModifyBody(shows = listOf(MdbTmdbRef(tmdbId)))
        }
        val profileId = profileManager.getProfileIdSync()
        val auth = resolveAuth(profileId, false)
            ?: throw IllegalStateException("MDBList authentication unavailable; reconnect or retry")
        try {
            val response: MdbCountResponse? = when (auth) {
                is MdbListAuth.OAuth -> api.modifyWatchlist(action, "Bearer ${auth.accessToken}", null, body)
                is MdbListAuth.ApiKey -> api.modifyWatchlist(action, null, auth.apiKey, body)
            }
            // Any non-null body counts as success; its counts are not checked.
            response != null
        } catch (e: HttpException) {
            // Only a 401 on an OAuth token is retried; other codes, or a 401 with an API key,
            // reach the outer catch and return false.
            if (e.code() != 401 || auth !is MdbListAuth.OAuth) throw e
            // The rejected token is passed with the refresh flag. The retry runs once: a second
            // 401 is not caught here.
            val retry = resolveAuth(profileId, true, auth.accessToken)
                ?: throw e
            // If the refresh yields an API key instead of OAuth, the original 401 is rethrown
            // rather than retried.
            if (retry !is MdbListAuth.OAuth) throw e
            val response: MdbCountResponse? = api.modifyWatchlist(action, "Bearer ${retry.accessToken}", null, body)
            response != null
        }
    } catch (e: Exception) {
        // Cancellation is rethrown before logging so the coroutine still stops, instead of the
        // cancel being reported as a failed write.
        if (e is CancellationException) throw e
        AppLogger.e(TAG, "watchlist $action failed", e)
        false
    }
}

/**
 * Adds or removes an item in a specific MDBList list.
 */
suspend fun MdbListRepository.modifyList(
    mediaType: MediaType,
    tmdbId: Int,
    listId: Long,
    add: Boolean,
): Boolean {
    val action = if (add) "add" else "remove"
    return try {
        val body = if (mediaType == MediaType.MOVIE) {
            MdbWatchlistModifyBody(movies = listOf(MdbTmdbRef(tmdbId)))
        } else {
            MdbWatchlistModifyBody(shows = listOf(MdbTmdbRef(tmdbId)))
        }
        val profileId = profileManager.getProfileIdSync()
        val auth = resolveAuth(profileId, false)
            ?: throw IllegalStateException("MDBList authentication unavailable; reconnect or retry")
        val response: MdbListModifyResponse = try {
            when (auth) {
                is MdbListAuth.OAuth -> api.modifyList(listId, action, "Bearer ${auth.accessToken}", null, body)
                is MdbListAuth.ApiKey -> api.modifyList(listId, action, null, auth.apiKey, body)
            }
        } catch (e: HttpException) {
            if (e.code() != 401 || auth !is MdbListAuth.OAuth) throw e
            val retry = resolveAuth(profileId, true, auth.accessToken)
                ?: throw e
            if (retry !is MdbListAuth.OAuth) throw e
            api.modifyList(listId, action, "Bearer ${retry.accessToken}", null, body)
        }
        // A 2xx reply can still leave the list unchanged, so success depends on the response
        // contents.
        val accepted = listChangeAccepted(response, mediaType, add)
        if (!accepted) {
            AppLogger.w(TAG, "list $action not applied: $response")
        }
        accepted
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        AppLogger.e(TAG, "list $action failed", e)
        false
    }
}
