/*
 * Copies Trakt's watched state and the device's playback rows to the cloud account and marks
 * titles watched in both places. performFullSync runs under one mutex and publishes its progress
 * through status. It uses Trakt's last-activity value to skip work when nothing changed since the
 * last successful sync. It refreshes TraktRepository's watched caches, then writes movies and
 * episodes in chunks of 200 and the watch history row by row. Watched marks go to Trakt first and
 * then to the cloud, where errors are only logged.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.WatchHistoryRecord
import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import com.zenvaria.tv.data.api.WatchedMovieRecord
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Mirrors the Trakt watched state into the cloud account's tables and marks titles watched in
 * both: a full sync copies Trakt's watched movies and episodes (and the device's playback
 * positions) to the cloud; marking watched writes Trakt's history and the cloud rows.
 */
class TraktSyncService(
    private val traktRepository: TraktRepository,
    private val authRepository: AuthRepository,
    private val profileManager: ProfileManager,
    private val watchHistoryRepository: WatchHistoryRepository,
    val supabaseApi: SupabaseApi
) {
    /**
     * Both come from the repository, so this service uses the same API client and client id.
     */
    val traktApi: TraktApi get() = traktRepository.traktApi
    val clientId: String get() = traktRepository.clientId

    /**
     * Serializes full syncs; a second call waits for the running one, then usually ends early
     * through the activity check.
     */
    private val mutex = Mutex()
    private val _status = MutableStateFlow(SyncStatus.IDLE)
    val status: StateFlow<SyncStatus> = _status.asStateFlow()
    /**
     * Held in memory for this service only, one value for all profiles. Set only after a
     * successful sync.
     */
    private var lastSyncedActivity: String? = null

    fun activeProfileId(): String = profileManager.getProfileIdSync()

    /**
     * Copies Trakt's watched state to the cloud (when signed in) and reloads the watched caches;
     * skipped when Trakt's last activity is unchanged since the last sync, unless [force].
     * Returns false when Trakt is not connected or the sync failed.
     */
    suspend fun performFullSync(force: Boolean = false): Boolean = mutex.withLock {
        // Without a usable Trakt token, the call returns false before the status changes.
        val traktToken = traktRepository.getAccessToken() ?: return@withLock false
        _status.value = SyncStatus.SYNCING
        try {
            // A null activity value never matches, so the sync then always runs.
            val activity = fetchLastActivities("Bearer $traktToken").all
            // Unchanged activity, for example the same value twice, skips all work and still
            // reports COMPLETED and true.
            if (!force && activity != null && activity == lastSyncedActivity) {
                _status.value = SyncStatus.COMPLETED
                return@withLock true
            }
            // Runs before any cloud write. Its failure ends in the catch below with FAILED.
            traktRepository.refreshWatched()
            val cloudToken = authRepository.getAccessToken()
            val userId = authRepository.getUserId()
            // Without a cloud session, only the watched caches are refreshed, and the sync still
            // counts as successful.
            if (cloudToken != null && userId != null) {
                val bearer = "Bearer $cloudToken"
                val now = WatchHistoryRepository.nowIso()
                // Trakt is read again here; watched movies without a TMDB id are skipped, and a
                // missing last-watched time becomes now.
                val movies = traktApi.getWatchedMovies("Bearer $traktToken", clientId).mapNotNull { watched ->
                    val tmdb = watched.movie.ids.tmdb ?: return@mapNotNull null
                    WatchedMovieRecord(userId, activeProfileId(), tmdb, watched.movie.ids.trakt, true, watched.lastWatchedAt ?: now, SOURCE, now)
                }
                // Chunks of 200: 450 movies give three writes of 200, 200 and 50.
                movies.chunked(CHUNK).forEach { performFullSyncMoviesChunk(bearer, it) }
                val episodes = traktApi.getWatchedShows("Bearer $traktToken", clientId, extended = null).flatMap { watched ->
                    val tmdb = watched.show.ids.tmdb ?: return@flatMap emptyList()
                    watched.seasons.orEmpty().flatMap { season ->
                        season.episodes.map { e ->
                            WatchedEpisodeRecord(userId, activeProfileId(), tmdb, season.number, e.number, watched.show.ids.trakt, true, e.lastWatchedAt ?: now, SOURCE, now)
                        }
                    }
                }
                // Same chunking for episodes, one record per watched episode of every show that
                // has a TMDB id.
                episodes.chunked(CHUNK).forEach { performFullSyncEpisodesChunk(bearer, it) }
                // getHistory merges local and cloud rows, and each merged row is written in its
                // own call, tagged with SOURCE.
                watchHistoryRepository.getHistory().forEach { entry ->
                    performFullSyncWatchHistoryChunk(bearer, WatchHistoryRecord(
                        userId, activeProfileId(), entry.media_type, entry.show_tmdb_id, entry.season, entry.episode,
                        entry.title, entry.episode_title, entry.progress, entry.position_seconds, entry.duration_seconds,
                        entry.paused_at, entry.updated_at, SOURCE
                    ))
                }
            }
            // Cleared so the list is rebuilt from the refreshed watched state.
            traktRepository.clearContinueWatchingCache()
            // Recorded only after every step succeeded, so a failed sync runs in full next time.
            lastSyncedActivity = activity
            _status.value = SyncStatus.COMPLETED
            true
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine stops instead of a failed sync
            // being reported.
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "full sync failed: ${e.message}")
            _status.value = SyncStatus.FAILED
            false
        }
    }

    /** Marks a movie watched (or not) on Trakt and in the cloud; its playback position goes. */
    suspend fun setMovieWatched(tmdbId: Int, watched: Boolean) {
        // A Trakt failure propagates from here, and the cloud step below is then skipped.
        if (traktRepository.isConnected()) traktRepository.setWatched(MediaType.MOVIE, tmdbId, null, null, watched)
        // Cloud errors are logged and not thrown, so the Trakt mark stays even when the cloud
        // write fails.
        cloud { token, userId ->
            if (watched) {
                val now = WatchHistoryRepository.nowIso()
                markMovieWatchedRemote(token, WatchedMovieRecord(userId, activeProfileId(), tmdbId, null, traktRepository.isConnected(), now, SOURCE, now))
                clearMovieWatchedRemote(token, userId, tmdbId)
            } else {
                markMovieUnwatchedRemote(token, userId, tmdbId)
            }
        }
    }

    /** Marks an episode watched on Trakt and in the cloud; its playback position goes. */
    suspend fun markEpisodeWatched(showTmdbId: Int, season: Int, episode: Int, showTraktId: Int? = null) {
        // As for movies, Trakt is written first and its failure skips the cloud writes.
        if (traktRepository.isConnected()) traktRepository.setWatched(MediaType.TV, showTmdbId, season, episode, true)
        cloud { token, userId ->
            markEpisodeWatchedInSupabaseOnlyRemote(token, userId, showTmdbId, season, episode, showTraktId, WatchHistoryRepository.nowIso())
            markEpisodeWatchedRemote(token, userId, showTmdbId, season, episode)
        }
    }

    /**
     * Without a cloud user id or token, block is not run and nothing is logged.
     */
    private suspend fun cloud(block: suspend (String, String) -> Unit) {
        val userId = authRepository.getUserId() ?: return
        val token = authRepository.getAccessToken() ?: return
        try {
            block("Bearer $token", userId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "cloud watched write failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "TraktSync"
        /**
         * Records per cloud write in a full sync.
         */
        private const val CHUNK = 200
        private const val SOURCE = "trakt"
    }
}
