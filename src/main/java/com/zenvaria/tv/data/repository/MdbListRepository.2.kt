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

@Singleton
class MdbListRepository @Inject constructor(
    private val api: MdbListApi,
    private val client: MdbListClient,
    private val profileManager: ProfileManager
) {

    /** A resolved MDBList credential: an OAuth access token or a personal API key. */
    private sealed class MdbListAuth {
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

}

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
