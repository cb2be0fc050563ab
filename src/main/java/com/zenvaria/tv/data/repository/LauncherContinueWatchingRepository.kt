/*
 * Publishes the active profile's continue-watching titles as watch-next programs in the Android TV
 * provider. refreshForCurrentProfile reads the profile and takes at most ten items from the Trakt
 * repository. With no profile, a kids profile or no items, it clears what was published before.
 * Otherwise it loads localized data and artwork, then deletes this app's earlier watch-next rows
 * and inserts new ones inside one guarded provider call. Rows are recognized by a "cw:" prefix on
 * their internal provider id, and each row's intent carries a LauncherContinueWatchingRequest URI.
 */
package com.zenvaria.tv.data.repository

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/** Artwork of one launcher program: a poster/backdrop URI and the title's logo, if any. */
data class LauncherArtwork(val posterUri: Uri?, val logoUri: Uri?)

/** A continue-watching [item] ready to publish, with its [artwork]. */
data class LauncherContinueWatchingProgram(val item: ContinueWatchingItem, val artwork: LauncherArtwork)

/** Artwork for launcher programs, remembered per profile and language until [clear]. */
class LauncherArtworkRepository {
    /**
     * Entries never expire; they stay until clear, which the provider step that clears published
     * rows calls.
     */
    private val cache = ConcurrentHashMap<String, LauncherArtwork>()

    /**
     * The key holds profile, language, type, id, season and episode, e.g. "p1:en-US:TV:1399:2:5",
     * so each episode gets its own entry; once stored, later calls with that key return it
     * unchanged, even when given another logo.
     */
    fun artworkFor(item: ContinueWatchingItem, profileId: String, language: String, logo: String?): LauncherArtwork =
        cache.getOrPut("$profileId:$language:${item.mediaType}:${item.id}:${item.season}:${item.episode}") {
            // The episode still wins over the backdrop, and the backdrop over the poster.
            val image = item.episodeStillPath ?: item.backdropPath ?: item.posterPath
            // A missing image or logo gives a null URI, and insertWatchNextProgram then leaves
            // that column out of the row.
            LauncherArtwork(image?.let { Uri.parse(tmdbImageUrl(it)) }, logo?.let { Uri.parse(tmdbImageUrl(it)) })
        }

    fun clear() = cache.clear()

    /**
     * Absolute http or https addresses pass through; a TMDB path is joined at size w780 with the
     * slashes trimmed, so "/abc.jpg" becomes base + "/w780/abc.jpg".
     */
    private fun tmdbImageUrl(path: String) =
        if (path.startsWith("http")) path else Constants.TMDB_IMAGE_BASE_URL.trimEnd('/') + "/w780/" + path.trimStart('/')
}

/**
 * Publishes the active profile's "Continue watching" on the TV launcher (its "Play next" row),
 * with localized titles, episode stills and artwork; kids profiles publish nothing.
 */
class LauncherContinueWatchingRepository(
    private val context: Context,
    private val profileRepository: ProfileRepository,
    private val profileManager: ProfileManager,
    private val traktRepository: TraktRepository,
    internal val mediaRepository: MediaRepository,
    val artworkRepository: LauncherArtworkRepository
) {
    /**
     * Kept for this instance's lifetime; clearing the published rows empties only the artwork
     * cache, not these two maps.
     */
    internal val titleCache = ConcurrentHashMap<String, String>()
    internal val episodeCache = ConcurrentHashMap<String, TmdbEpisode>()

    /** Replaces the published rows with the profile's current continue-watching titles. */
    suspend fun refreshForCurrentProfile() = withContext(Dispatchers.IO) {
        val profile = profileRepository.getActiveProfile()
        // A missing profile or one with a kids level yields no items and so leads to clearing;
        // otherwise only the first MAX_PROGRAMS (10) titles are kept.
        val items = if (profile == null || profile.kidsLevel != null) emptyList() else traktRepository.getContinueWatching().take(MAX_PROGRAMS)
        if (items.isEmpty()) {
            // Returning here means an empty list removes old rows without loading any data.
            clearPublishedRows()
            return@withContext
        }
        // A tag such as "en-US"; it selects the localized data and is part of the artwork cache
        // key.
        val language = Locale.getDefault().toLanguageTag()
        val semaphore = Semaphore(3)
        val programs = refreshPrograms(loadPublisherItems(items, semaphore, language), semaphore, profileManager.getProfileIdSync(), language)
        // Deleting first keeps a refresh from stacking duplicate rows; in this one guarded block a
        // failed delete skips every insert, and a failing insert keeps the rows already added and
        // skips the rest.
        runTvProviderCall("publish launcher continue watching") {
            deleteWatchNextPrograms()
            programs.forEach { insertWatchNextProgram(it) }
        }
    }

    /** Runs a launcher-provider call; devices without the provider (or without the permission) are skipped. */
    internal fun runTvProviderCall(label: String, block: () -> Unit) {
        // Any Exception is logged with the label and swallowed, so the caller carries on as if the
        // call had succeeded.
        try {
            block()
        } catch (e: Exception) {
            AppLogger.w(TAG, "$label failed: ${e.message}")
        }
    }

    /**
     * Column 1 is the internal provider id from the projection; the first channel equal to
     * CHANNEL_ID gives its row id, and a null cursor or no match gives null.
     */
    fun findExistingChannelId(): Long? =
        context.contentResolver.query(TvContract.Channels.CONTENT_URI, arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID), null, null, null)
            ?.use { cursor ->
                while (cursor.moveToNext()) if (cursor.getString(1) == CHANNEL_ID) return@use cursor.getLong(0)
                null
            }

    fun deletePreviewPrograms(channelId: Long) {
        context.contentResolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null)
    }

    /** Deletes the watch-next rows this app published. */
    fun deleteWatchNextPrograms() {
        context.contentResolver.query(TvContract.WatchNextPrograms.CONTENT_URI, arrayOf(TvContract.WatchNextPrograms._ID, TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID), null, null, null)
            ?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows with a null internal id or without PROGRAM_PREFIX are left alone;
                    // matching rows are deleted one by one by _ID.
                    if (cursor.getString(1)?.startsWith(PROGRAM_PREFIX) == true) {
                        context.contentResolver.delete(TvContract.buildWatchNextProgramUri(cursor.getLong(0)), null, null)
                    }
                }
            }
    }

    private fun insertWatchNextProgram(program: LauncherContinueWatchingProgram) {
        val item = program.item
        val request = LauncherContinueWatchingRequest.forItem(item)
        val values = ContentValues().apply {
            put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, PROGRAM_PREFIX + request.toUri())
            put(TvContract.WatchNextPrograms.COLUMN_TYPE, if (item.mediaType == MediaType.MOVIE) TvContract.WatchNextPrograms.TYPE_MOVIE else TvContract.WatchNextPrograms.TYPE_TV_EPISODE)
            put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, if (item.isNextUp) TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT else TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            put(TvContract.WatchNextPrograms.COLUMN_TITLE, item.title)
            item.episodeTitle?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE, it) }
            item.season?.let { put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, it.toString()) }
            item.episode?.let { put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, it.toString()) }
            program.artwork.posterUri?.let { put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, it.toString()) }
            program.artwork.logoUri?.let { put(TvContract.WatchNextPrograms.COLUMN_LOGO_URI, it.toString()) }
            put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, (item.positionSeconds * 1000).toInt())
            put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, (item.durationSeconds * 1000).toInt())
            put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, item.updatedAtMs)
            // A VIEW intent on the request URI, tied to this app's package and stored in
            // intent-URI form, so choosing the program opens the title in this app.
            put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, Intent(Intent.ACTION_VIEW, request.toUri()).setPackage(context.packageName).toUri(Intent.URI_INTENT_SCHEME))
        }
        context.contentResolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values)
    }

    companion object {
        private const val TAG = "LauncherCW"
        private const val MAX_PROGRAMS = 10
        private const val CHANNEL_ID = "continue_watching"
        private const val PROGRAM_PREFIX = "cw:"
    }
}
