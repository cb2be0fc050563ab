package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbCountResponse
import com.zenvaria.tv.data.api.MdbListModifyResponse
import com.zenvaria.tv.data.api.MdbTmdbRef
import com.zenvaria.tv.data.api.MdbWatchlistModifyBody
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.util.AppLogger

import java.util.concurrent.CancellationException

import retrofit2.HttpException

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
