/*
 * Builds a scrobble-clear request for a movie or for one episode of a show and sends it through
 * the repository's API. The profile's resolved auth decides whether the request carries a bearer
 * token or an API key. An OAuth 401 gets one forced token refresh and one retry. Every other
 * failure is logged and swallowed, except cancellation, which is rethrown.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbIds
import com.zenvaria.tv.data.api.MdbScrobbleClearBody
import com.zenvaria.tv.data.api.MdbScrobbleEpisodeNumber
import com.zenvaria.tv.data.api.MdbScrobbleMovie
import com.zenvaria.tv.data.api.MdbScrobbleSeason
import com.zenvaria.tv.data.api.MdbScrobbleShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger

import java.util.concurrent.CancellationException

import retrofit2.HttpException

internal class ClearPlaybackScrobble(
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?,
    private val repository: MdbListRepository
) {
    /**
     * Returns normally on every path except cancellation, so callers never see request or auth
     * failures.
     */
    suspend operator fun invoke() {
        val body = if (mediaType == MediaType.MOVIE) {
            MdbScrobbleClearBody(movie = MdbScrobbleMovie(ids = MdbIds(tmdb = tmdbId)))
        } else {
            // For shows, a missing season or episode ends the call with no request and no log
            // entry.
            val seasonNo = season ?: return
            val episodeNo = episode ?: return
            MdbScrobbleClearBody(
                show = MdbScrobbleShow(
                    ids = MdbIds(tmdb = tmdbId),
                    season = MdbScrobbleSeason(
                        season = seasonNo,
                        episode = MdbScrobbleEpisodeNumber(episodeNo)
                    )
                )
            )
        }

        try {
            val profileId = repository.profileManager.getProfileIdSync()
            // A null auth becomes an exception here only so the outer catch logs it, like any
            // other failure.
            val auth = repository.resolveAuth(profileId, forceRefresh = false)
                ?: throw IllegalStateException("MDBList authentication unavailable; reconnect or retry")
            try {
                when (auth) {
                    is MdbListRepository.MdbListAuth.OAuth -> {
                        repository.api.scrobbleClear(
                            authorization = "Bearer ${auth.accessToken}",
                            apiKey = null,
                            body = body
                        )
                    }
                    is MdbListRepository.MdbListAuth.ApiKey -> {
                        repository.api.scrobbleClear(
                            authorization = null,
                            apiKey = auth.apiKey,
                            body = body
                        )
                    }
                }
            } catch (e: HttpException) {
                // On 401 with OAuth, force a token refresh and retry once.
                if (e.code() != 401 || auth !is MdbListRepository.MdbListAuth.OAuth) throw e
                // The token that just got 401 is passed along with forceRefresh so the resolver is
                // told which token was refused.
                val refreshedAuth = repository.resolveAuth(
                    profileId,
                    forceRefresh = true,
                    rejectedOAuthToken = auth.accessToken
                )
                // If the refresh gives no OAuth auth (null or an API key), the original 401 is
                // rethrown and then logged by the outer catch.
                if (refreshedAuth !is MdbListRepository.MdbListAuth.OAuth) throw e
                // This retry happens at most once; if it fails, the outer catch logs it and does
                // not retry again.
                repository.api.scrobbleClear(
                    authorization = "Bearer ${refreshedAuth.accessToken}",
                    apiKey = null,
                    body = body
                )
            }
        } catch (t: Exception) {
            // Rethrowing lets coroutine cancellation propagate instead of being logged as a failed
            // clear.
            if (t is CancellationException) throw t
            AppLogger.e(repository.TAG, "scrobble clear failed", t)
        }

    }
}
