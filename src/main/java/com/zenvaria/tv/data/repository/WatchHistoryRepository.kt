/*
 * Keeps playback positions per profile in the "watch_history" preferences and, when signed in to
 * the cloud account, in its watch_history table. Local edits hold a mutex around their
 * read-modify-write, and cloud calls go through cloud(), which turns missing sign-in or errors
 * into null. Reads merge the local rows with the cloud rows, which are cached per profile, newest
 * first. Continue-watching and resume answers are derived from that merged list by progress
 * thresholds.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.WatchHistoryRecord
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Playback positions per profile: kept on the device and, when signed in to the cloud account,
 * in its watch_history table. "Continue watching" is built from the two, merged.
 */
class WatchHistoryRepository(
    context: Context,
    private val profileManager: ProfileManager,
    private val authRepository: AuthRepository,
    private val supabaseApi: SupabaseApi
) {
    /**
     * One string per profile under "entries_<profile id>", holding the rows as a Gson JSON list.
     */
    private val prefs = context.getSharedPreferences("watch_history", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * The full generic type lets Gson read the JSON back as WatchHistoryEntry objects despite
     * erasure.
     */
    private val listType = object : TypeToken<List<WatchHistoryEntry>>() {}.type
    /**
     * Guards the read-modify-write of the local list, so two saves in this instance cannot
     * overwrite each other.
     */
    private val mutex = Mutex()
    /**
     * Cloud rows per profile, filled by getHistory. saveProgress leaves it alone, because the new
     * local row has the latest time and wins the merge anyway.
     */
    private val remoteCache = ConcurrentHashMap<String, List<WatchHistoryEntry>>()

    private fun localKey() = "entries_${profileManager.getProfileIdSync()}"

    private fun readLocal(): List<WatchHistoryEntry> =
        prefs.getString(localKey(), null)?.let { gson.fromJson<List<WatchHistoryEntry>>(it, listType) }.orEmpty()

    private fun writeLocal(entries: List<WatchHistoryEntry>) {
        prefs.edit().putString(localKey(), gson.toJson(entries)).apply()
    }

    /** Stores the position of a movie or an episode and sends it to the cloud when signed in. */
    suspend fun saveProgress(
        mediaType: MediaType,
        mediaId: Int,
        title: String,
        posterPath: String?,
        backdropPath: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        episodeTitle: String?,
        progressPercent: Float,
        durationSeconds: Long,
        positionSeconds: Long,
        streamInfoHash: String? = null,
        streamAddonId: String? = null,
        streamSource: String? = null,
        sessionStartTime: Long = 0L
    ) = withContext(Dispatchers.IO) {
        // One timestamp serves as both paused_at and updated_at, locally and in the cloud record.
        val now = nowIso()
        // Season and episode are kept only for TV; progress is clamped to 0..1, so 1.3 is stored
        // as 1.
        val entry = WatchHistoryEntry(
            profile_id = profileManager.getProfileIdSync(),
            media_type = mediaType.apiName(),
            show_tmdb_id = mediaId,
            season = seasonNumber.takeIf { mediaType == MediaType.TV },
            episode = episodeNumber.takeIf { mediaType == MediaType.TV },
            title = title,
            episode_title = episodeTitle,
            poster_path = posterPath,
            backdrop_path = backdropPath,
            progress = progressPercent.coerceIn(0f, 1f),
            position_seconds = positionSeconds,
            duration_seconds = durationSeconds,
            stream_info_hash = streamInfoHash,
            stream_addon_id = streamAddonId,
            stream_source = streamSource,
            paused_at = now,
            updated_at = now
        )
        // The new row goes first and replaces any row with the same key, so each movie or episode
        // has one local row.
        mutex.withLock { writeLocal(listOf(entry) + readLocal().filter { it.key != entry.key }) }
        // A failed or skipped cloud write is logged or silent; the local row stays either way.
        cloud("save progress") { token, userId ->
            supabaseApi.addWatchHistory(
                token,
                WatchHistoryRecord(
                    userId = userId,
                    profileId = entry.profile_id,
                    mediaType = entry.media_type,
                    showTmdbId = mediaId,
                    season = entry.season,
                    episode = entry.episode,
                    title = title,
                    episodeTitle = episodeTitle,
                    progress = entry.progress,
                    positionSeconds = positionSeconds,
                    durationSeconds = durationSeconds,
                    pausedAt = now,
                    updatedAt = now
                )
            )
        }
    }

    /** Drops the row of a movie (null season and episode), of one episode or of a whole show, here and in the cloud. */
    suspend fun removeFromHistory(
        mediaId: Int,
        season: Int?,
        episode: Int?,
        mediaType: MediaType = if (season == null && episode == null) MediaType.MOVIE else MediaType.TV
    ) = withContext(Dispatchers.IO) {
        // Rows are matched on the same "movie"/"tv" names that saveProgress stores.
        val type = mediaType.apiName()
        mutex.withLock {
            // A null season or episode matches any value. For example, (123, null, null, TV) drops
            // every row of show 123, while the default type for two nulls is MOVIE.
            writeLocal(readLocal().filterNot {
                it.show_tmdb_id == mediaId && it.media_type == type &&
                    (season == null || it.season == season) && (episode == null || it.episode == episode)
            })
        }
        // Clears cached cloud rows of every profile, otherwise the deleted rows would come back
        // from the cache in the next merge.
        remoteCache.clear()
        cloud("remove from history") { token, userId ->
            supabaseApi.deleteWatched(
                accessToken = token,
                userIdFilter = "eq.$userId",
                profileIdFilter = "eq.${profileManager.getProfileIdSync()}",
                mediaIdFilter = "eq.$mediaId",
                mediaTypeFilter = "eq.$type",
                seasonFilter = season?.let { "eq.$it" },
                episodeFilter = episode?.let { "eq.$it" }
            )
        }
    }

    /** Marks a movie or a whole show watched (a finished row of the title) or drops that mark. */
    suspend fun setWatched(mediaType: MediaType, mediaId: Int, title: String, watched: Boolean) {
        // Watched writes a progress-1 row with no season or episode. Unwatched drops every row of
        // the title, which for a show includes its episodes.
        if (watched) saveProgress(mediaType, mediaId, title, null, null, null, null, null, 1f, 0L, 0L)
        else removeFromHistory(mediaId, null, null, mediaType)
    }

    /** Whether the movie or the whole show is marked watched ([setWatched]). */
    suspend fun isMarkedWatched(mediaType: MediaType, mediaId: Int): Boolean = getHistory().any {
        // Only a title-level row (null season) with progress of at least 1 counts, so a finished
        // episode does not mark its show.
        it.media_type == mediaType.apiName() && it.show_tmdb_id == mediaId && it.season == null && it.progress >= 1f
    }

    /** The profile's rows, local and cloud merged, newest first. */
    suspend fun getHistory(): List<WatchHistoryEntry> = withContext(Dispatchers.IO) {
        val profileId = profileManager.getProfileIdSync()
        // A null from cloud() (not signed in or failed) is not cached and is retried on the next
        // call, while an empty cloud list is cached.
        val remote = remoteCache[profileId] ?: cloud("read history") { token, userId ->
            supabaseApi.getWatchHistory(token, "eq.$userId", "eq.$profileId")
        }?.also { remoteCache[profileId] = it }.orEmpty()
        // The local rows are read under the mutex, so a save in progress is never half seen.
        mergeWatchHistory(mutex.withLock { readLocal() }, remote)
    }

    /** The title's latest row in progress (under 90 %), where its Play resumes. */
    suspend fun resumeEntry(mediaType: MediaType, tmdbId: Int): WatchHistoryEntry? = getHistory().firstOrNull {
        // History is newest first, so this is the latest qualifying row; for a show it may be any
        // episode.
        it.media_type == mediaType.apiName() && it.show_tmdb_id == tmdbId && it.progress > 0f && it.progress < MAX_PROGRESS
    }

    /**
     * Titles in progress, newest first: rows between 3 % and 90 %, one per show (its latest
     * episode).
     */
    suspend fun getContinueWatching(): List<ContinueWatchingItem> =
        getHistory()
            .filter { it.progress >= MIN_PROGRESS && it.progress < MAX_PROGRESS }
            .distinctBy { "${it.media_type}:${it.show_tmdb_id}" }
            .map { it.toContinueWatchingItem() }

    /** Forgets what was read from the cloud, e.g. after a profile switch or sign-out. */
    fun clearProfileCaches() {
        remoteCache.clear()
    }

    /**
     * Returns null when no user id or token exists or when block throws; only cancellation is
     * rethrown.
     */
    private suspend fun <T> cloud(label: String, block: suspend (String, String) -> T): T? {
        val userId = authRepository.getUserId() ?: return null
        val token = authRepository.getAccessToken() ?: return null
        return try {
            block("Bearer $token", userId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.w(TAG, "$label failed: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "WatchHistoryRepo"
        /**
         * Under 3 %, a row is left out of continue watching.
         */
        private const val MIN_PROGRESS = 0.03f
        /**
         * At 90 % or more, a title counts as finished for continue watching and resume.
         */
        private const val MAX_PROGRESS = 0.9f
        /**
         * Fixed width with three millisecond digits and UTC, so two of these strings compare as
         * text in time order.
         */
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

        /** Now as ISO 8601 with fixed milliseconds, so that stored times also sort as text. */
        fun nowIso(): String = ISO.format(Instant.now())

        /**
         * Every type other than MOVIE is stored as "tv".
         */
        fun MediaType.apiName(): String = if (this == MediaType.MOVIE) "movie" else "tv"
    }
}

/**
 * Progress is turned from a 0..1 fraction into a truncated percent, so 0.456 becomes 45. A missing
 * or unparsable time gives updatedAt 0, and any media_type other than "movie" becomes TV.
 */
internal fun WatchHistoryEntry.toContinueWatchingItem(): ContinueWatchingItem = ContinueWatchingItem(
    id = show_tmdb_id,
    title = title.orEmpty(),
    mediaType = if (media_type == "movie") MediaType.MOVIE else MediaType.TV,
    progress = (progress * 100).toInt(),
    positionSeconds = position_seconds,
    durationSeconds = duration_seconds,
    seasonNumber = season,
    episodeNumber = episode,
    episodeTitle = episode_title,
    updatedAt = runCatching { Instant.parse(updated_at ?: paused_at).toEpochMilli() }.getOrDefault(0L),
    posterPath = poster_path,
    backdropPath = backdrop_path,
    streamInfoHash = stream_info_hash,
    streamAddonId = stream_addon_id,
    streamSource = stream_source
)
