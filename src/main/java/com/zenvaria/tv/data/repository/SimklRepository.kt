/*
 * Builds Simkl request bodies from a TMDB id and sends them through SimklApi, with the bearer
 * token and client id from SimklAuthManager. scrobble reports playback progress, and addToHistory
 * marks an item watched. A movie goes under the movie (or movies) field. Any other media type is
 * sent as one episode of a show, which needs both a season and an episode number.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.SimklHistoryEpisode
import com.zenvaria.tv.data.api.SimklHistoryItem
import com.zenvaria.tv.data.api.SimklHistorySeason
import com.zenvaria.tv.data.api.SimklIds
import com.zenvaria.tv.data.api.SimklScrobbleBody
import com.zenvaria.tv.data.api.SimklScrobbleEpisode
import com.zenvaria.tv.data.api.SimklScrobbleMedia
import com.zenvaria.tv.data.api.SimklSyncHistoryBody
import com.zenvaria.tv.data.model.MediaType

/** Writes to the profile's Simkl account: scrobbles and watch history. */
class SimklRepository(
    private val simklApi: SimklApi,
    private val authManager: SimklAuthManager
) {
    /**
     * Throws IllegalStateException when the auth manager has no token, so both calls fail before
     * any request while the account is not connected.
     */
    private fun bearer() = "Bearer " + (authManager.getAccessToken() ?: throw IllegalStateException("Simkl not connected"))

    /** Sends a scrobble [action] (start, pause, stop) with [progress] percent. */
    suspend fun scrobble(action: String, mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?, progress: Float) {
        val ids = SimklScrobbleMedia(SimklIds(tmdb = tmdbId))
        val body = if (mediaType == MediaType.MOVIE) {
            SimklScrobbleBody(progress, movie = ids)
        } else {
            // A null season or episode returns from scrobble without sending anything, because the
            // episode body needs both numbers.
            SimklScrobbleBody(progress, show = ids, episode = SimklScrobbleEpisode(season ?: return, episode ?: return))
        }
        simklApi.scrobble(action, bearer(), authManager.clientId, body)
    }

    /** Marks a movie, or one episode of a show, watched. */
    suspend fun addToHistory(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?) {
        val ids = SimklIds(tmdb = tmdbId)
        val body = if (mediaType == MediaType.MOVIE) {
            SimklSyncHistoryBody(movies = listOf(SimklHistoryItem(ids)))
        } else {
            // A null season or episode returns from addToHistory without sending anything, just as
            // in scrobble.
            SimklSyncHistoryBody(shows = listOf(SimklHistoryItem(ids, seasons = listOf(SimklHistorySeason(season ?: return, listOf(SimklHistoryEpisode(episode ?: return)))))))
        }
        simklApi.addToHistory(bearer(), authManager.clientId, body)
    }
}
