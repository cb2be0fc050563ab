package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException

/**
 * Sends the player's scrobbles and the titles marked watched to every service that takes
 * writes: Trakt and Simkl when they are write targets ([SyncProviderStore.shouldWriteTo]),
 * MDBList (scrobbles) when connected. One service failing does not stop the others.
 */
class RemoteSyncManager(
    private val syncProviderStore: SyncProviderStore,
    private val traktRepository: TraktRepository,
    private val simklRepository: SimklRepository,
    private val mdbListRepository: MdbListRepository
) {
    suspend fun scrobbleStart(mediaType: MediaType, mediaId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean = false) =
        scrobble("start", mediaType, mediaId, progress, season, episode)

    suspend fun scrobblePause(mediaType: MediaType, mediaId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean = false) =
        scrobble("pause", mediaType, mediaId, progress, season, episode)

    suspend fun scrobbleStop(mediaType: MediaType, mediaId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean = false) =
        scrobble("stop", mediaType, mediaId, progress, season, episode)

    /** A heartbeat while playing: the services take it as a start with the new progress. */
    suspend fun scrobbleProgress(mediaType: MediaType, mediaId: Int, progress: Float, season: Int?, episode: Int?, isAnime: Boolean = false) =
        scrobble("start", mediaType, mediaId, progress, season, episode)

    /** A finished title leaves continue watching: the saved position and MDBList's scrobble go. */
    suspend fun dismissContinueWatching(mediaType: MediaType, mediaId: Int, season: Int?, episode: Int?) {
        traktRepository.removeFromContinueWatchingCache(mediaId, season, episode, mediaType)
        if (mdbListRepository.isConnected()) mdbListRepository.clearScrobble(mediaType, mediaId, season, episode)
    }

    /** Marks a movie, an episode or (without [season]) a whole show watched or not; Simkl takes only marks. */
    suspend fun setWatched(mediaType: MediaType, mediaId: Int, season: Int?, episode: Int?, watched: Boolean) {
        if (syncProviderStore.shouldWriteTo(SyncProvider.TRAKT)) {
            guarded("trakt history") { traktRepository.setWatched(mediaType, mediaId, season, episode, watched) }
        }
        if (watched && syncProviderStore.shouldWriteTo(SyncProvider.SIMKL)) {
            guarded("simkl history") { simklRepository.addToHistory(mediaType, mediaId, season, episode) }
        }
    }

    private suspend fun scrobble(action: String, mediaType: MediaType, mediaId: Int, progress: Float, season: Int?, episode: Int?) {
        if (syncProviderStore.shouldWriteTo(SyncProvider.TRAKT)) {
            guarded("trakt $action") { traktRepository.scrobble(action, mediaType, mediaId, season, episode, progress) }
        }
        if (syncProviderStore.shouldWriteTo(SyncProvider.SIMKL)) {
            guarded("simkl $action") { simklRepository.scrobble(action, mediaType, mediaId, season, episode, progress) }
        }
        if (mdbListRepository.isConnected()) {
            mdbListRepository.scrobble(progress, mediaType, mediaId, season, episode, action)
        }
    }

    private suspend fun guarded(label: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "$label failed: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "RemoteSync"
    }
}
