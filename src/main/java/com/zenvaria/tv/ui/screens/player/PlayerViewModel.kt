/*
 * Plays a movie or an episode. It gathers the title's sources from the addons and from IPTV,
 * autoplays one of them, and keeps subtitles, skip intervals and saved progress in step with the
 * player. The top-level helpers do small jobs: they rank quality labels, parse size text, and
 * decide whether autoplay may act, while RecentSourceGate holds autoplay back for a previously
 * used source. In PlayerViewModel, loadMedia resets the per-title fields and replaces the state,
 * then runs one coroutine whose steps must go in order: settings, metadata, ids, skip intervals,
 * saved position, then either the handed-in URL or the stream collection. All screen state lives
 * in one StateFlow that every method updates by copying the current value, and the many internal
 * fields are the shared state that the step and collector classes read and write.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import com.google.gson.Gson
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.api.TmdbExternalIds
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.RemoteSyncManager
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.data.repository.resolveEpisodeVodSources
import com.zenvaria.tv.data.model.StreamIntegrationType
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSubtitleSyncController
import com.zenvaria.tv.ui.screens.player.audiosync.AudioSyncTask
import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.subtitles.RETIMED_SUBTITLE_ID_SUFFIX
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import kotlinx.coroutines.delay
import java.io.File
import java.net.URI
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Interval gates of the progress writes; read inside `with(model)` in [SaveProgressJob]. */
const val SCROBBLE_UPDATE_INTERVAL_MS = 5 * 60_000L
/**
 * Like the line above, in milliseconds: 30_000 is 30 s.
 */
const val FIRST_SCROBBLE_HEARTBEAT_DELAY_MS = 30_000L
/**
 * 15_000 ms is 15 s between watch-history rows, and the next line's 2 × 60_000 is 2 min between
 * cloud pushes.
 */
const val WATCH_HISTORY_UPDATE_INTERVAL_MS = 15_000L
const val CLOUD_PUSH_INTERVAL_MS = 2 * 60_000L

/**
 * This tag is private to the file. The class's own playbackDiag forwards to the top-level
 * function, so every diagnostic line of the player shares this one tag.
 */
private const val TAG = "PlayerVM"

/** A playback diagnostic line in the log. */
fun playbackDiag(message: String) {
    // Unlike PlayerUiLog.d, there is no isLoggable check and no lambda, so the caller builds the
    // message string even when debug lines are filtered out.
    Log.d(TAG, message)
}

/** Height in lines of a quality label ("2160p", "4K", "1080p", …); 0 when unknown. */
internal fun qualityRank(quality: String?): Int {
    // A null label becomes empty and ranks 0. Lowercasing with Locale.ROOT lets "4K" and "UHD"
    // match whatever the device locale is.
    val q = quality.orEmpty().lowercase(Locale.ROOT)
    // The checks run from the highest rank down and the first hit wins, because matching is by
    // substring. For example, "2160p (1080p audio)" ranks 2160 and "Movie.720p.WEB" ranks 720.
    return when {
        "2160" in q || "4k" in q || "uhd" in q -> 2160
        "1440" in q -> 1440
        "1080" in q -> 1080
        "720" in q -> 720
        "576" in q -> 576
        "480" in q -> 480
        "360" in q -> 360
        else -> 0
    }
}

/**
 * Parses the first "<number> <unit>" in free text into bytes, using binary multiples. For example,
 * "1,5 GB" gives 1.5 × 2^30 = 1610612736. It returns null for null or empty text, for a number
 * without a unit, and for text it cannot read.
 */
internal fun sizeBytes(size: String?): Long? {
    // A unit is required, so "700 MB" matches but a bare "700" gives null. Case is ignored, so
    // "gb" and "Gb" count too.
    val match = Regex("([0-9]+(?:[.,][0-9]+)?)\\s*(TB|GB|MB|KB)", RegexOption.IGNORE_CASE).find(size.orEmpty()) ?: return null
    // A decimal comma is turned into a point first, so "2,25" reads as 2.25.
    val value = match.groupValues[1].replace(',', '.').toDoubleOrNull() ?: return null
    // The regex allows only four units, so the else branch is always KB.
    val unit = when (match.groupValues[2].uppercase(Locale.ROOT)) {
        "TB" -> 1L shl 40
        "GB" -> 1L shl 30
        "MB" -> 1L shl 20
        else -> 1L shl 10
    }
    // The conversion truncates toward zero. For example, "0.5 KB" gives 512 and "1.0001 KB" gives
    // 1024.
    return (value * unit).toLong()
}

/** Streams autoplay may pick: at least [minQuality] lines (0 = any) and within [limits]. */
fun eligiblePlayerAutoplayStreams(
    streams: List<StreamSource>,
    minQuality: Int,
    limits: AutoplayLimits
): List<StreamSource> = streams.filter(unnamed.IntCaseFunction(minQuality, limits, 0) as (StreamSource) -> Boolean)

/** Where autoplay stands for [streams]: still searching, ready, nothing matching, nothing found or already picked. */
fun playerAutoplayAvailability(
    streams: List<StreamSource>,
    minQuality: Int,
    loading: Boolean,
    blocked: Boolean,
    limits: AutoplayLimits
): PlayerAutoplayAvailability = when {
    // The order of the branches decides the outcome. Once autoplay has picked, the result is
    // SELECTED whatever arrived. Any eligible stream makes it READY even while the search still
    // runs. SEARCHING comes only when nothing is eligible yet. After the search, having streams
    // without an eligible one is NO_MATCH, and having none at all is NO_SOURCES.
    blocked -> PlayerAutoplayAvailability.SELECTED
    eligiblePlayerAutoplayStreams(streams, minQuality, limits).isNotEmpty() -> PlayerAutoplayAvailability.READY
    loading -> PlayerAutoplayAvailability.SEARCHING
    streams.isNotEmpty() -> PlayerAutoplayAvailability.NO_MATCH
    else -> PlayerAutoplayAvailability.NO_SOURCES
}

/** Streams appended beside the addons' search (home server, IPTV VOD), which a new search result does not contain. */
fun StreamSource.isSupplementalStream(): Boolean =
    addonId == "home_server" || source == "iptv_vod"

/**
 * Holds autoplay back for a short while when the title was last played from a known source, so
 * that source can be picked again once it arrives.
 */
class RecentSourceGate(
    private val recentAddonId: String?,
    private val recentSource: String?,
    private val holdUntilMs: Long,
) {
    /**
     * Only release() sets this flag and nothing resets it, so a released gate never holds again.
     */
    private var released = false
    /**
     * This is the first stream that matched the remembered source. Once found, it is kept, and
     * later lists do not replace it.
     */
    private var seen: StreamSource? = null

    /**
     * There is no match without a remembered addon. With an addon but no remembered source, any
     * stream of that addon matches. Otherwise the stream's source or its name must equal the
     * remembered source.
     */
    private fun matches(stream: StreamSource): Boolean =
        recentAddonId != null && stream.addonId == recentAddonId &&
            (recentSource == null || stream.source == recentSource || stream.name == recentSource)

    /**
     * Only the first list containing a match counts. After that, calls do nothing. A list with no
     * match leaves the gate holding until its deadline.
     */
    fun onStreams(streams: List<StreamSource>) {
        if (seen == null) seen = streams.firstOrNull(::matches)
    }

    fun release() {
        released = true
    }

    /**
     * The gate holds only while all four conditions are true. For example, with holdUntilMs = t0 +
     * 4000 and no match seen, it holds at t0 + 3000 and no longer at t0 + 4000. The gate built
     * with (null, null, 0L) never holds.
     */
    fun isHolding(nowMs: Long): Boolean =
        !released && recentAddonId != null && seen == null && nowMs < holdUntilMs

    /**
     * This searches the given list afresh instead of returning seen, so it still finds the
     * remembered source after release().
     */
    fun recentCandidate(streams: List<StreamSource>): StreamSource? = streams.firstOrNull(::matches)
}

/**
 * The player's state holder: collects the title's streams from the addons, autoplays the best,
 * switches sources, loads subtitles and saves progress. Its members are reached by the step and
 * extension files beside it, so none of them is private.
 */
class PlayerViewModel(
    internal val appContext: Context,
    internal val streamRepository: StreamRepository,
    internal val mediaRepository: MediaRepository,
    internal val watchHistoryRepository: WatchHistoryRepository,
    internal val traktRepository: TraktRepository,
    internal val remoteSyncManager: RemoteSyncManager,
    internal val cloudSyncRepository: CloudSyncRepository,
    internal val launcherContinueWatchingRepository: LauncherContinueWatchingRepository,
    internal val profileManager: ProfileManager,
) : ViewModel() {

    /** A stream as picked and the stream that plays it (its resolved form). */
    data class ReachableStreamSelection(val original: StreamSource, val resolved: StreamSource)

    /** A timeline subtitles are matched against (what the player showed), with the references indexed beside it. */
    data class IndexedReference(
        val label: String,
        val cues: List<com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue>,
        val estimatedEndStartsMs: Long?,
        val refs: List<IndexedReference> = emptyList(),
    )

    /** A subtitle retimed onto a reference, with the retime's quality. */
    data class ScoredCandidate(
        val sub: Subtitle,
        val reference: IndexedReference,
        val result: com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimeResult,
        val quality: Double,
    )

    /** The cues of the subtitle the player shows (the player screen sets it), the best match's reference; null when none is kept. */
    internal var bufferedReferenceCuesProvider: (() -> List<com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue>)? = null

    /**
     * This is the single mutable state of the screen. Each change here writes a copy of the
     * current value, while loadMedia replaces it with a fresh PlayerUiState, which drops the
     * previous title's streams, subtitles, error and settings.
     */
    internal val _uiState = MutableStateFlow(PlayerUiState())
    /**
     * The screen gets this read-only view. Only the view model and its step classes write
     * _uiState.
     */
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    internal var translationManager = SubtitleTranslationManager()
    /**
     * This initial gate has no remembered addon, so it never holds and recentCandidate is always
     * null. restoreSavedPosition installs a real gate when the title has a history row.
     */
    internal var recentSourceGate = RecentSourceGate(null, null, 0L)

    // Current item
    internal var currentMediaType: MediaType = MediaType.MOVIE
    internal var currentMediaId: Int = 0
    internal var currentTitle: String = ""
    internal var currentItemTitle: String = ""
    internal var currentPoster: String? = null
    internal var currentBackdrop: String? = null
    internal var currentEpisodeTitle: String? = null
    internal var currentSeason: Int? = null
    internal var currentEpisode: Int? = null
    /**
     * loadMedia sets these equal to currentSeason/currentEpisode. They are kept apart because the
     * continue-watching save passes catalog numbers and display numbers separately.
     */
    internal var currentDisplaySeason: Int? = null
    internal var currentDisplayEpisode: Int? = null
    internal var currentIsLiveStreamPlayback: Boolean = false
    internal var currentInstalledAddons: List<Addon> = emptyList()
    internal var currentOriginalLanguage: String? = null
    internal var currentGenreIds: List<Int> = emptyList()
    internal var currentReleaseYear: Int? = null
    /**
     * Reset on every loadMedia, so the session time counts from the latest load, not from screen
     * creation.
     */
    internal var playbackSessionStartTime: Long = System.currentTimeMillis()
    /**
     * loadMedia stores a blank id as null. The coroutine then fills it from the repository cache,
     * or else from the external-id lookup, and it may stay null.
     */
    internal var currentImdbId: String? = null
    internal var currentTvdbId: Int? = null
    /**
     * isRequestedPreferredStream reads these three fields. The addon is required, and a binge
     * group, when given, outweighs the source name.
     */
    internal var preferredAddonId: String? = null
    internal var preferredSourceName: String? = null
    internal var preferredBingeGroup: String? = null

    // Autoplay settings
    internal var autoPlayMinimumQuality: Int = 0
    /**
     * The defaults are replaced in loadMedia from the settings "auto_play_max_quality" and
     * "auto_play_max_size".
     */
    internal var autoPlayLimits: AutoplayLimits = AutoplayLimits()

    // Streams
    internal var currentStreamIndex: Int = -1
    internal var preparedStream: StreamSource? = null
    /**
     * collectStreams resets this to false before collecting. appendVodSourceInBackground reads it
     * to decide whether the search indicator stays on.
     */
    internal var primaryStreamResolutionFinal: Boolean = false
    /**
     * While this job is active, a finished VOD append leaves the search indicator on.
     */
    internal var homeServerAppendJob: Job? = null
    internal var vodAppendJob: Job? = null
    /**
     * This is cancelled on each new load and in onCleared. The VOD, skip-interval and populate
     * jobs are launched inside it, so they are cancelled along with it.
     */
    internal var streamCollectionJob: Job? = null
    /**
     * Only resetPlaybackClock moves this start time.
     */
    internal var playbackClockStartMs: Long = System.currentTimeMillis()

    // Subtitles
    internal var hasManualSubtitleSelection = false
    internal var userPickedSubtitle = false
    internal var autoMatchAttempted = false
    internal var aiSourceSubtitle: Subtitle? = null
    internal var aiAutoSelect = false
    internal val untranslatableSourceIds: MutableSet<String> = mutableSetOf()
    internal var subtitleRefreshJob: Job? = null
    /**
     * cancelSubtitleLocalization increments this counter. selectSubtitle captures the value after
     * its own increment, so any later pick or disable makes that earlier localization stale.
     */
    internal var subtitleLocalizeGeneration: Long = 0L
    /**
     * cancelFindBestMatch cancels and clears this job.
     */
    internal var findBestMatchJob: Job? = null

    // Progress
    internal var lastIsPlaying = false
    internal var hasScrobbledIntermediateStop = false
    internal var hasMarkedWatched = false
    /**
     * Together with the next two fields, this is a wall-clock time of the last write of its kind,
     * with 0 meaning never. saveProgressAndWait overwrites these to steer the throttles.
     */
    internal var lastScrobbleTime = 0L
    internal var lastWatchHistorySaveTime = 0L
    internal var lastCloudPushTime = 0L
    /**
     * The value -1 means no history row has been written in this session. loadMedia resets it for
     * each title.
     */
    internal var lastWatchHistorySavedPositionSeconds = -1L

    /**
     * This is the key of the last accepted loadMedia call. retry clears it so a reload with the
     * same arguments is not ignored.
     */
    private var loadedKey: String? = null

    /**
     * Starts playback of a movie or an episode: its metadata and ids, then the addons' streams,
     * collected as they answer, of which the best autoplays. A given [streamUrl] plays at once.
     */
    fun loadMedia(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        imdbId: String?,
        streamUrl: String?,
        preferredAddonId: String?,
        preferredSourceName: String?,
        preferredBingeGroup: String?,
        startPositionMs: Long?,
        isLiveStream: Boolean,
    ) {
        // The key includes the type, id, season, episode and handed-in URL, but not the preferred
        // source or the start position. For example, a movie with no URL gives
        // "MOVIE/550/null/null/null".
        val key = "$mediaType/$mediaId/$seasonNumber/$episodeNumber/$streamUrl"
        // A repeated call for the same item, such as from recomposition, does nothing and keeps
        // the current playback.
        if (key == loadedKey) return
        loadedKey = key
        // The previous collection and its child jobs are cancelled before any field is reset, so
        // they cannot write into the new title's state.
        streamCollectionJob?.cancel()
        currentMediaType = mediaType
        currentMediaId = mediaId
        currentSeason = seasonNumber
        currentEpisode = episodeNumber
        currentDisplaySeason = seasonNumber
        currentDisplayEpisode = episodeNumber
        currentIsLiveStreamPlayback = isLiveStream
        // A blank id counts as missing, which makes the lookup further down run.
        currentImdbId = imdbId?.takeIf { it.isNotBlank() }
        this.preferredAddonId = preferredAddonId
        this.preferredSourceName = preferredSourceName
        this.preferredBingeGroup = preferredBingeGroup
        playbackSessionStartTime = System.currentTimeMillis()
        // The progress flags start over for each title. Without this reset, a title already marked
        // watched would never be marked again, and the last saved position would block the first
        // history write.
        hasMarkedWatched = false
        lastIsPlaying = false
        lastWatchHistorySavedPositionSeconds = -1L
        // A fresh state clears everything from the previous title. The stream list counts as
        // loading only when no URL was handed in. The saved position starts from startPositionMs
        // or 0, and restoreSavedPosition may replace it later.
        _uiState.value = PlayerUiState(
            mediaType = mediaType,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            savedPosition = startPositionMs ?: 0L,
            isLoadingStreams = streamUrl == null,
        )
        // This is a curried handler. Given a step name, it returns an error logger. For example,
        // childFailed("metadata")(e) logs "loadMedia child=metadata failed: …".
        val childFailed: (String) -> (Throwable) -> Unit = { child ->
            { error -> playbackDiag("loadMedia child=$child failed: ${error.message}") }
        }
        // The steps in this coroutine run in order. The launch calls inside it become its
        // children, so cancelling streamCollectionJob stops them too.
        streamCollectionJob = viewModelScope.launch {
            // If listing the addons fails, the list is empty, and collectStreams then counts zero
            // addons that answer.
            currentInstalledAddons = runCatching { streamRepository.installedAddonsForSourceResolution() }.getOrDefault(emptyList())
            // A failed settings read leaves this null, and every lookup below then falls back to
            // the current state's defaults.
            val settings = runCatching { appContext.getSettingsDataStore().data.first() }.getOrNull()
            // The audio delay is stored under a per-profile key, so every profile keeps its own
            // delay.
            settings?.get(profileManager.profileLongKey("audio_delay_ms"))?.let { _uiState.value = _uiState.value.copy(audioDelayMs = it) }
            // A blank language is treated as unset, and the device language then stands in for the
            // best-match language name.
            preferredSubtitleLanguage = settings?.get(stringPreferencesKey("subtitle_language"))?.takeIf { it.isNotBlank() }
            // The best match is offered for the preferred subtitle language (on a TV under its group).
            _uiState.value = _uiState.value.copy(matchLanguageName = Locale(normalizeLanguage(preferredSubtitleLanguage ?: Locale.getDefault().language)).getDisplayLanguage(Locale.getDefault()))
            // These helpers read a string key and a boolean key, and give null when the key is
            // absent or the settings could not be read.
            fun text(name: String) = settings?.get(stringPreferencesKey(name))
            fun flag(name: String) = settings?.get(booleanPreferencesKey(name))
            // A missing setting ranks 0, which lets any quality autoplay. For example, "720p" sets
            // the floor to 720 lines.
            autoPlayMinimumQuality = qualityRank(text("auto_play_min_quality"))
            // For example, "10 GB" gives a cap of 10 × 2^30 = 10737418240 bytes. A missing or
            // unreadable size gives null.
            autoPlayLimits = AutoplayLimits(maxQuality = text("auto_play_max_quality"), maxSizeBytes = sizeBytes(text("auto_play_max_size")))
            // Each setting falls back to the current state's value, with one exception: subtitle
            // preload falls back to false even though the state's default is true.
            _uiState.value = _uiState.value.let { s ->
                s.copy(
                    subtitleSize = settings?.get(intPreferencesKey("subtitle_size")) ?: s.subtitleSize,
                    subtitleVerticalOffset = settings?.get(intPreferencesKey("subtitle_offset")) ?: s.subtitleVerticalOffset,
                    subtitleColor = text("subtitle_color") ?: s.subtitleColor,
                    subtitleStyle = text("subtitle_style") ?: s.subtitleStyle,
                    subtitleFont = text("subtitle_font") ?: s.subtitleFont,
                    subtitleStylized = flag("subtitle_stylized") ?: s.subtitleStylized,
                    subtitlePreloadEnabled = flag("subtitle_preload") ?: false,
                    filterSubtitlesByLanguage = flag("filter_subtitles_by_language") ?: s.filterSubtitlesByLanguage,
                    subtitleRemoveHearingImpaired = flag("subtitle_remove_hi") ?: s.subtitleRemoveHearingImpaired,
                    volumeBoostDb = settings?.get(intPreferencesKey("volume_boost")) ?: s.volumeBoostDb,
                    autoPlayNext = flag("auto_play_next") ?: s.autoPlayNext,
                    frameRateMatching = text("frame_rate_matching") ?: s.frameRateMatching,
                )
            }
            // The AI translation settings are read only when the settings could be loaded at all.
            settings?.let(::loadAiTranslationSettings)
            // The metadata loads before the id lookup and the stream search below, in that order
            // within this coroutine.
            loadMediaMetadata(mediaType, mediaId, childFailed)
            // The cached id is tried before the network lookup. If both fail, the id stays null,
            // and a movie then ends in the "no streams" error in collectStreams.
            if (currentImdbId == null) {
                currentImdbId = mediaRepository.getCachedImdbId(mediaType, mediaId)
                    ?: runCatching { resolveExternalIds(mediaType, mediaId).imdbId }.getOrNull()
            }
            // The skip intervals load in a child job beside the stream search, so a slow skip
            // service does not delay playback.
            launch { loadMediaSkipIntervals(mediaType, mediaId, seasonNumber, episodeNumber, childFailed) }
            // The history row is consulted only when the caller gave no start position. It sets
            // both the resume point and the recent-source gate.
            if (startPositionMs == null) restoreSavedPosition()
            // A handed-in URL plays at once as the only entry in the list. For a non-live stream,
            // the addons' results fill the list in the background.
            if (!streamUrl.isNullOrBlank()) {
                val provided = StreamSource(name = currentTitle, url = streamUrl)
                _uiState.value = _uiState.value.copy(streams = listOf(provided))
                selectStreamBody(startPositionMs, provided)
                if (!isLiveStream) {
                    launch { loadMediaPopulateStreams(mediaType, mediaId, seasonNumber, episodeNumber, imdbId, streamUrl, childFailed) }
                }
                // This return ends only this coroutine's body. The child launched above keeps
                // running, and the VOD append and collection below never start, so no autoplay
                // happens.
                return@launch
            }
            // The VOD search starts before collection as a sibling job, so IPTV results can arrive
            // while the addons are still answering.
            vodAppendJob = launch { loadMediaVodAppend(mediaType, seasonNumber, episodeNumber, childFailed) }
            // This suspends until the stream flow completes or the load is cancelled.
            collectStreams(mediaType, seasonNumber, episodeNumber)
        }
    }

    private suspend fun restoreSavedPosition() {
        // History rows are typed "movie" or "tv", and anything that is not a movie counts as "tv".
        val type = if (currentMediaType == MediaType.MOVIE) "movie" else "tv"
        // If the history read fails, or no row matches the type, id, season and episode, there is
        // no saved position and the gate stays the same.
        val entry = runCatching { watchHistoryRepository.getHistory() }.getOrDefault(emptyList()).firstOrNull {
            it.media_type == type && it.show_tmdb_id == currentMediaId && it.season == currentSeason && it.episode == currentEpisode
        } ?: return
        // The gate is built even when the saved position is 0, so the last-used source is still
        // preferred for a short while: RECENT_SOURCE_HOLD_MS, 4 s from now.
        recentSourceGate = RecentSourceGate(
            entry.stream_addon_id, entry.stream_source, System.currentTimeMillis() + RECENT_SOURCE_HOLD_MS
        )
        // Seconds become milliseconds, so 754 gives 754000. A zero position keeps the current
        // savedPosition.
        if (entry.position_seconds > 0) {
            _uiState.value = _uiState.value.copy(savedPosition = entry.position_seconds * 1000L)
        }
    }

    private suspend fun collectStreams(mediaType: MediaType, seasonNumber: Int?, episodeNumber: Int?) {
        val imdbId = currentImdbId
        // This counts the addons that accept the request type for the id. A missing id is passed
        // as "". The collector uses the count to tell when every addon has answered.
        val streamingAddonCount = currentInstalledAddons.count { addon ->
            streamRepository.addonSupportsStreamRequest(
                addon, if (mediaType == MediaType.TV) "series" else "movie", imdbId.orEmpty()
            )
        }
        // The episode search needs both numbers. A TV title without them takes the else branch
        // like a movie.
        val flow = if (mediaType == MediaType.TV && seasonNumber != null && episodeNumber != null) {
            streamRepository.resolveEpisodeStreamsProgressive(
                imdbId, seasonNumber, episodeNumber, currentTitle,
                tmdbId = currentMediaId, tvdbId = currentTvdbId, genreIds = currentGenreIds,
                originalLanguage = currentOriginalLanguage
            )
        } else {
            // A movie search needs an IMDb id. Without one, the loading flags are cleared and the
            // error shows at once.
            if (imdbId.isNullOrBlank()) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false, isLoadingStreams = false,
                    error = PlayerMessage.Res(com.zenvaria.tv.R.string.player_error_no_streams_from_addons)
                )
                return
            }
            streamRepository.resolveMovieStreamsProgressive(imdbId, currentTitle, currentReleaseYear)
        }
        // This is reset before the new collection, so appendVodSourceInBackground keeps the search
        // indicator on until the collector sets it.
        primaryStreamResolutionFinal = false
        // The collector runs for every emission. The Ref holders are mutable cells it carries from
        // one emission to the next: the last merged list (empty at first), whether this is the
        // first emission (true at first), whether autoplay has picked, and a deferred autoplay
        // job. The timing windows are 3 s for the home server, 1.5 s for quality and 6 s at most.
        val collector = PlayerViewModelStreamCollector(
            viewModel = this,
            preferredLanguage = Locale.getDefault().language,
            lastMergedStreams = Ref.ObjectRef<List<StreamSource>>().apply { element = emptyList() },
            streamingAddonCount = streamingAddonCount,
            pluginSearchStarted = Ref.BooleanRef(),
            hasHomeServerConnections = false,
            hasIptvVodProviders = false,
            sourceEmptyReported = Ref.BooleanRef(),
            isFirstEmission = Ref.BooleanRef().apply { element = true },
            collectionStartMs = System.currentTimeMillis(),
            homeServerAutoplayWaitMs = HOME_SERVER_AUTOPLAY_WAIT_MS,
            autoplaySelected = Ref.BooleanRef(),
            autoplayDeferredJob = Ref.ObjectRef<Job?>(),
            scope = viewModelScope,
            autoplayMaxWindowMs = AUTOPLAY_MAX_WINDOW_MS,
            autoplayQualityWindowMs = AUTOPLAY_QUALITY_WINDOW_MS,
        )
        // This suspends until the flow ends or the job is cancelled, and each emission goes
        // through the collector in order.
        flow.collect(collector)
    }

    /**
     * Fills the source list of a stream that was handed in ([currentUrl]) with what the addons
     * offer for the title, without autoplay: the stream playing stays selected.
     */
    internal suspend fun populateStreamsForProvidedUrl(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        imdbId: String?,
        currentUrl: String?,
    ) {
        // A non-blank id argument wins over the current id. With neither, the list stays as it is.
        val id = imdbId?.takeIf { it.isNotBlank() } ?: currentImdbId ?: return
        val flow = if (mediaType == MediaType.TV && seasonNumber != null && episodeNumber != null) {
            streamRepository.resolveEpisodeStreamsProgressive(
                id, seasonNumber, episodeNumber, currentTitle,
                tmdbId = mediaId, tvdbId = currentTvdbId, genreIds = currentGenreIds,
                originalLanguage = currentOriginalLanguage
            )
        } else {
            streamRepository.resolveMovieStreamsProgressive(id, currentTitle, currentReleaseYear)
        }
        flow.collect { progressive ->
            val found = progressive.streams.filter { stream ->
                val url = stream.url?.trim().orEmpty()
                // Streams without a URL and magnet links are dropped, so only playable HTTP
                // entries join the list.
                url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true)
            }
            val state = _uiState.value
            // The concatenation order matters because distinctBy keeps the first copy. The playing
            // stream stays first, a fresh result replaces an older copy with the same identity,
            // and old-only entries remain. For example, with [A playing, B] and found [B′, C], the
            // result is [A, B′, C].
            val merged = (state.streams.filter { it.url == currentUrl } + found + state.streams)
                .distinctBy { it.providerScopedStreamIdentity() }
            _uiState.value = state.copy(streams = merged)
        }
    }

    /**
     * Adds the IPTV providers' copies of the title (VOD) to the sources, searched for at most
     * [budgetMs]; the addons' later results keep them (see [isSupplementalStream]).
     */
    internal suspend fun appendVodSourceInBackground(
        mediaType: MediaType,
        imdbId: String?,
        seasonNumber: Int?,
        episodeNumber: Int?,
        budgetMs: Long,
    ) {
        // The whole search is bounded by budgetMs. A timeout gives null, and orEmpty turns that
        // into no results.
        val found = withTimeoutOrNull(budgetMs) {
            if (mediaType == MediaType.TV) {
                // An episode cannot be searched without both numbers, so the result is empty
                // rather than a search.
                if (seasonNumber == null || episodeNumber == null) return@withTimeoutOrNull emptyList()
                streamRepository.resolveEpisodeVodSources(
                    budgetMs, currentTitle, seasonNumber, episodeNumber, imdbId, currentMediaId, null, null
                )
            } else {
                // Movies search only the providers enabled for IPTV VOD.
                streamRepository.iptvRepository.findMovieVodSources(
                    currentTitle, currentReleaseYear, currentMediaId, null,
                    streamRepository.streamIntegrationRepository.enabledProviderIds(StreamIntegrationType.IPTV_VOD, null)
                )
            }
        }.orEmpty()
        playbackDiag("vodAppend found=${found.size}")
        val state = _uiState.value
        // The new sources go after the existing ones, so on a duplicate identity the copy already
        // listed is kept.
        val merged = (state.streams + found).distinctBy { it.providerScopedStreamIdentity() }
        // When nothing was found, the list and its order stay as they are. Otherwise the whole
        // merged list is re-sorted, so VOD copies take their place by quality.
        _uiState.value = state.copy(
            streams = if (found.isEmpty()) state.streams else sortStreamsByQualityAndSize(merged, Locale.getDefault().language),
            // The search shown goes on only while the addons or the home server still answer.
            streamsSearching = state.streamsSearching && (!primaryStreamResolutionFinal || homeServerAppendJob?.isActive == true),
        )
    }

    // ----- Metadata -----

    internal suspend fun fetchMediaMetadata(mediaType: MediaType, mediaId: Int) {
        // The branch covers both media types, so the result is never null here.
        val item = when (mediaType) {
            MediaType.MOVIE -> mediaRepository.getMovieDetails(mediaId)
            MediaType.TV -> mediaRepository.getTvDetails(mediaId)
        }
        // Both titles are set, and the continue-watching save prefers currentItemTitle while
        // falling back to currentTitle when it is empty.
        currentTitle = item.title
        currentItemTitle = item.title
        // A blank image URL is stored as null.
        currentPoster = item.image.takeIf { it.isNotBlank() }
        currentBackdrop = item.backdrop
        currentGenreIds = item.genreIds
        // The year is taken from its first four characters, so "2019-05-31" gives 2019 and ""
        // gives null.
        currentReleaseYear = item.year.take(4).toIntOrNull()
        var episodes = emptyList<Episode>()
        val season = currentSeason
        // Episodes are fetched only for a TV title with a season. If the fetch fails, the list is
        // empty and no episode title is set.
        if (mediaType == MediaType.TV && season != null) {
            episodes = runCatching { seasonEpisodes(mediaId, season) }.getOrDefault(emptyList())
            currentEpisodeTitle = episodes.firstOrNull { it.episodeNumber == currentEpisode }?.name
        }
        // Only the metadata fields are copied, so streams or settings written meanwhile are kept.
        _uiState.value = _uiState.value.copy(
            title = item.title,
            backdropUrl = item.backdrop,
            overview = item.overview,
            releaseYear = item.year.takeIf { it.isNotBlank() },
            episodeTitle = currentEpisodeTitle,
            seasonEpisodes = episodes
        )
    }

    /**
     * A failed lookup gives an empty TmdbExternalIds, so callers read its fields as missing
     * instead of handling null.
     */
    internal suspend fun resolveExternalIds(mediaType: MediaType, mediaId: Int): TmdbExternalIds =
        mediaRepository.resolveExternalIds(mediaType, mediaId) ?: TmdbExternalIds()

    /**
     * Null names and overviews from the API become "", so the Episode fields are always non-null
     * text.
     */
    private suspend fun seasonEpisodes(tvId: Int, season: Int): List<Episode> =
        mediaRepository.tmdbApi.getTvSeason(tvId, season, mediaRepository.apiKey).episodes.map {
            Episode(
                id = it.id, seasonNumber = it.seasonNumber, episodeNumber = it.episodeNumber,
                name = it.name.orEmpty(), overview = it.overview.orEmpty(), stillPath = it.stillPath, airDate = it.airDate
            )
        }

    internal suspend fun fetchSkipIntervals(imdbId: String, season: Int, episode: Int) {
        // The whole list is replaced by the service's answer. An empty answer clears any earlier
        // intervals.
        val intervals = skipIntervalSource(imdbId, season, episode)
        _uiState.value = _uiState.value.copy(skipIntervals = intervals)
    }

    /** The skip intervals of an episode from the skip service ([Constants.SKIP_SERVICE_URL]); none where no service is set. */
    internal var skipIntervalSource: suspend (String, Int, Int) -> List<com.zenvaria.tv.data.repository.SkipInterval> =
        { imdbId, season, episode ->
            val base = Constants.SKIP_SERVICE_URL
            if (base.isBlank()) emptyList() else withContext(Dispatchers.IO) {
                // The HTTP client is the app's shared OkHttp client, taken from the singleton
                // component.
                val client = ((appContext.applicationContext as Hilt_ZenvariaApplication).generatedComponent() as SingletonCImpl).okHttpClientProvider.get()
                // Trailing slashes are trimmed from the base, so a base with or without one gives
                // the same "/skip/<imdb>/<season>/<episode>" path.
                val request = Request.Builder().url("${base.trimEnd('/')}/skip/$imdbId/$season/$episode").build()
                // The call blocks on the IO dispatcher and the response is closed after use. A
                // non-2xx status gives no intervals, while a network error or an unreadable body
                // throws out of the lambda.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) emptyList()
                    else Gson().fromJson(response.body!!.string(), Array<com.zenvaria.tv.data.repository.SkipInterval>::class.java).toList()
                }
            }
        }

    /** Shows the skip interval that [positionMs] lies in (or none). */
    fun updateSkipInterval(positionMs: Long) {
        val state = _uiState.value
        // The end is exclusive, so with [60000, 90000) the position 89999 is inside and 90000 is
        // not. The first matching interval wins.
        val active = state.skipIntervals.firstOrNull { positionMs in it.startMs until it.endMs }
        if (active != state.activeSkipInterval) {
            // The state is written only when the interval changes. Entering a new interval clears
            // the dismissal, so a dismissal lasts only for the interval it was made on.
            _uiState.value = state.copy(activeSkipInterval = active, skipIntervalDismissed = false)
        }
    }

    fun dismissSkipInterval() {
        _uiState.value = _uiState.value.copy(skipIntervalDismissed = true)
    }

    internal suspend fun adjacentEpisodeIdentity(mediaId: Int, current: EpisodeIdentity, forward: Boolean): EpisodeIdentity? {
        // The episodes are sorted by number before stepping. A failure fetching the current season
        // is not caught and reaches the caller.
        val season = seasonEpisodes(mediaId, current.tmdbSeason).sortedBy { it.episodeNumber }
        val index = season.indexOfFirst { it.episodeNumber == current.tmdbEpisode }
        // An episode missing from the list (index -1) gives no neighbour, so the search moves
        // straight to the adjacent season.
        val inSeason = if (index >= 0) season.getOrNull(if (forward) index + 1 else index - 1) else null
        if (inSeason != null) return inSeason.identity
        // Going forward takes the first episode of the next season, for example from season 2,
        // episode 10 to season 3's first. Going back takes the last episode of the previous
        // season. Season 0 is never reached backwards, and a failed fetch gives null.
        val otherSeason = current.tmdbSeason + if (forward) 1 else -1
        if (otherSeason < 1) return null
        val other = runCatching { seasonEpisodes(mediaId, otherSeason) }.getOrDefault(emptyList()).sortedBy { it.episodeNumber }
        return (if (forward) other.firstOrNull() else other.lastOrNull())?.identity
    }

    /**
     * After a finished episode, the next one is saved locally as continue watching at 0 progress
     * with no stream info. Nothing is saved without a season, an episode or a next episode.
     */
    internal suspend fun persistNextEpisodeAfterCompletion() {
        val season = currentSeason ?: return
        val episode = currentEpisode ?: return
        val next = adjacentEpisodeIdentity(currentMediaId, EpisodeIdentity(season, episode), forward = true) ?: return
        traktRepository.saveLocalContinueWatching(
            mediaType = currentMediaType,
            mediaId = currentMediaId,
            title = currentItemTitle.ifEmpty { currentTitle },
            posterPath = currentPoster,
            backdropPath = currentBackdrop,
            catalogSeason = next.tmdbSeason,
            catalogEpisode = next.tmdbEpisode,
            displaySeason = next.displaySeason,
            displayEpisode = next.displayEpisode,
            episodeTitle = null,
            progress = 0,
            positionSeconds = 0L,
            durationSeconds = 0L,
            streamInfoHash = null,
            streamAddonId = null,
            streamSource = null,
            addonNativeId = null,
            addonNativeAddonId = null,
            addonNativeType = null,
        )
    }

    internal fun isCurrentAnime(): Boolean = 16 in currentGenreIds && currentOriginalLanguage == "ja"

    // ----- Streams and autoplay -----

    internal fun sortStreamsByQualityAndSize(streams: List<StreamSource>, preferredLanguage: String): List<StreamSource> =
        streams.sortedWith(
            compareByDescending<StreamSource> { qualityRank(it.quality ?: it.name) }
                .thenByDescending { it.behaviorHints?.cached == true }
                .thenByDescending { it.behaviorHints?.videoSize ?: sizeBytes(it.size) ?: 0L }
        )

    internal fun prewarmTopStreams(streams: List<StreamSource>, preferredLanguage: String) {
        // Only the first two streams are considered, and of them only those the repository can
        // warm without side effects.
        val top = streams.take(2).filter { streamRepository.canPrewarmWithoutSideEffects(it) }
        // Warming is skipped once a stream is selected, since it would no longer help the first
        // play.
        if (top.isEmpty() || _uiState.value.selectedStream != null) return
        viewModelScope.launch {
            // A warm-up failure is ignored, and playback does not wait for it.
            runCatching { streamRepository.prewarmStreamsForPlayback(top, 2, allowNetworkWarmup = false) }
        }
    }

    /**
     * Autoplay is allowed only until any stream is selected, whether by autoplay or by the user.
     */
    internal fun canStartAutoplay(): Boolean = _uiState.value.selectedStream == null

    internal fun autoplaySelectBest(streams: List<StreamSource>, preferredLanguage: String) {
        // The order of preference is: the caller's requested source, then the recently used
        // source, then the list's first stream. An empty list selects nothing.
        val best = pickAutoplayTopStream(streams, preferredLanguage) ?: return
        viewModelScope.launch { selectStreamBody(null, best) }
    }

    internal fun pickAutoplayTopStream(streams: List<StreamSource>, preferredLanguage: String): StreamSource? =
        streams.firstOrNull(::isRequestedPreferredStream)
            ?: recentSourceGate.recentCandidate(streams)
            ?: streams.firstOrNull()

    /**
     * A stream qualifies only when a preferred addon is set and matches. A binge group, when
     * given, decides alone. Otherwise the source or name must equal the preferred source name, and
     * with no name any stream of the addon qualifies.
     */
    private fun isRequestedPreferredStream(stream: StreamSource): Boolean {
        val addon = preferredAddonId ?: return false
        if (stream.addonId != addon) return false
        val binge = preferredBingeGroup
        if (binge != null) return stream.behaviorHints?.bingeGroup == binge
        val source = preferredSourceName
        return source == null || stream.source == source || stream.name == source
    }

    internal fun hasRequestedPreferredStream(streams: List<StreamSource>): Boolean = streams.any(::isRequestedPreferredStream)

    /**
     * For example, a cached "4K" stream qualifies, while an uncached 1080p stream or a cached 720p
     * stream does not. The label falls back to the name when the quality is missing.
     */
    internal fun isExcellentAutoplayCandidate(stream: StreamSource?): Boolean =
        stream != null && qualityRank(stream.quality ?: stream.name) >= 1080 && stream.behaviorHints?.cached == true

    internal fun recentSourceClock(): Long = System.currentTimeMillis()

    /** Switches playback to [stream] (a pick from the source panel). */
    fun selectStream(stream: StreamSource, resumePositionMs: Long? = null) {
        viewModelScope.launch { selectStreamBody(resumePositionMs, stream) }
    }

    /** Plays the current stream again after an error, or starts over when none was found. */
    fun retry() {
        // A failed stream is replayed as it is. Without a selection, loadedKey is cleared so that
        // loadMedia's duplicate guard lets the reload through. Before any load, the key is null
        // and nothing happens.
        val stream = _uiState.value.selectedStream
        if (stream != null) {
            selectStream(stream)
        } else {
            val key = loadedKey
            loadedKey = null
            if (key != null) reloadCurrent()
        }
    }

    private fun reloadCurrent() {
        // The reload passes no URL and no start position, so the addons are searched again and the
        // resume point comes from history.
        loadMedia(
            currentMediaType, currentMediaId, currentSeason, currentEpisode, currentImdbId, null,
            preferredAddonId, preferredSourceName, preferredBingeGroup, null, currentIsLiveStreamPlayback
        )
    }

    /** The player could not play the stream: shows [message] with Retry/Back. */
    fun onPlaybackError(message: PlayerMessage) {
        // Clearing isLoading and any transient message lets the error view take over.
        _uiState.value = _uiState.value.copy(isLoading = false, error = message, playerMessage = null)
    }

    fun onLivePlaybackDetected() {
        // This stays true until the next loadMedia sets it from its argument.
        currentIsLiveStreamPlayback = true
    }

    internal suspend fun findFirstResolvableAlternative(stream: StreamSource): ReachableStreamSelection? {
        // Candidates are tried one at a time in list order, and the failed stream is skipped by
        // equality. A resolve that fails or gives a blank URL moves on, and null means nothing
        // resolved.
        for (candidate in _uiState.value.streams) {
            if (candidate == stream) continue
            val resolved = runCatching { streamRepository.resolveStreamForPlayback(candidate) }.getOrNull() ?: continue
            if (!resolved.url.isNullOrBlank()) return ReachableStreamSelection(candidate, resolved)
        }
        return null
    }

    /**
     * The result reads like "addon/1080p/hls/host". Missing parts show as "?", and an unparsable
     * URL shows as "unknown".
     */
    internal fun streamDiag(stream: StreamSource): String =
        "${stream.addonId ?: "?"}/${stream.quality ?: "?"}/${streamKind(stream)}/${hostFromUrl(stream.url.orEmpty())}"

    internal fun playbackDiag(message: String) = com.zenvaria.tv.ui.screens.player.playbackDiag(message)

    internal fun playbackDiagnosticContext(
        reason: String,
        stream: StreamSource? = null,
        extras: Map<String, String> = emptyMap()
    ): Map<String, String> = buildMap {
        // The entries go in a fixed order and extras are added last, so an extra with the same
        // key, such as "reason", replaces the base value.
        put("reason", reason)
        put("media", "$currentMediaType/$currentMediaId")
        currentSeason?.let { put("season", it.toString()) }
        currentEpisode?.let { put("episode", it.toString()) }
        stream?.let { put("stream", streamDiag(it)) }
        putAll(extras)
    }

    /**
     * A URL that fails to parse, or one without a host, gives "unknown".
     */
    internal fun hostFromUrl(url: String): String = runCatching { URI(url).host }.getOrNull() ?: "unknown"

    internal fun streamKind(stream: StreamSource): String = when {
        // The info hash is checked first, so a home-server stream with a hash still counts as p2p.
        !stream.infoHash.isNullOrBlank() -> "p2p"
        stream.addonId == "home_server" -> "home_server"
        stream.url?.contains(".m3u8") == true -> "hls"
        else -> "http"
    }

    /**
     * The lower bounds are inclusive, so 1999 ms gives "<2s" and 2000 ms gives "<5s".
     */
    internal fun playbackMsBucket(ms: Long): String = when {
        ms < 500 -> "<0.5s"
        ms < 2_000 -> "<2s"
        ms < 5_000 -> "<5s"
        ms < 15_000 -> "<15s"
        else -> ">=15s"
    }

    internal fun resetPlaybackClock() {
        playbackClockStartMs = System.currentTimeMillis()
    }

    /**
     * The info hash is preferred, and otherwise the URL is used, cut to 500 characters. The result
     * is null when both are blank or there is no stream.
     */
    internal fun buildStreamKey(stream: StreamSource?): String? =
        stream?.infoHash?.takeIf { it.isNotBlank() } ?: stream?.url?.takeIf { it.isNotBlank() }?.take(500)

    // ----- Subtitles -----

    internal fun cancelFindBestMatch(reason: String) {
        // The job is always cancelled and forgotten. The state and log change only when a search
        // was showing.
        findBestMatchJob?.cancel()
        findBestMatchJob = null
        if (_uiState.value.isFindingBestMatch) {
            playbackDiag("findBestMatch cancelled: $reason")
            _uiState.value = _uiState.value.copy(isFindingBestMatch = false)
        }
    }

    internal fun cancelSubtitleLocalization() {
        // Bumping the generation invalidates any localization started with the old value, without
        // cancelling its job.
        subtitleLocalizeGeneration++
    }

    internal fun prefetchSubtitleIndex(showLoading: Boolean) {
        if (showLoading) _uiState.value = _uiState.value.copy(isLoadingSubtitles = true)
    }

    internal fun audioSyncOnStream() {
        playbackDiag("audioSync new stream")
        // The old sync is stopped and the captured audio discarded, then the player is asked to
        // feed the new stream's audio.
        audioSyncJob?.cancel()
        audioSyncController.clear()
        audioSyncListen()
    }

    // ----- Sync subtitles by listening -----

    internal val audioSyncController = AudioSubtitleSyncController()
    /**
     * Until bindAudioSyncPlayer runs, the position stays at 0 and listening does nothing.
     */
    private var audioSyncPosition: () -> Long = { 0L }
    private var audioSyncListen: () -> Unit = {}
    private var audioSyncJob: Job? = null

    /** The player the sync listens to: its position, and [action], which hands its audio to [audioSyncController]. */
    fun bindAudioSyncPlayer(positionProvider: () -> Long, action: () -> Unit) {
        // These replace any earlier binding, and the next sync uses them.
        audioSyncPosition = positionProvider
        audioSyncListen = action
    }

    /**
     * With "Sync subtitles by listening" on, listens to the stream's audio (what was heard of it,
     * and up to a minute more after [subtitle] turns on), and turns on a copy of [subtitle]
     * retimed to where its speech starts.
     * The speech recognition service hears it when it has a key, the device otherwise.
     */
    private fun startAudioSync(subtitle: Subtitle) {
        // Any running sync is cancelled first, even when this subtitle is then skipped.
        audioSyncJob?.cancel()
        // Embedded tracks and copies that were already retimed are not synced. This also stops the
        // retimed copy, which goes through applySelectedSubtitle, from starting another round.
        if (subtitle.isEmbedded || subtitle.id.endsWith(RETIMED_SUBTITLE_ID_SUFFIX)) return
        audioSyncJob = viewModelScope.launch {
            // The setting is read on each sync, so switching it off takes effect at the next
            // subtitle.
            if (appContext.getSettingsDataStore().data.first()[booleanPreferencesKey("subtitle_hearing_sync")] != true) return@launch
            // A subtitle that cannot be loaded or parsed gives no cues, and the sync ends.
            val cues = SubtitleSyncMatcher.loadRaw(subtitle.url, subtitle.lang)?.let(SubtitleSyncMatcher::parse).orEmpty()
            if (cues.isEmpty()) return@launch
            val session = AudioSubtitleSyncController.Session(cues)
            audioSyncListen()
            // The window is measured on the player's position, not on wall time, so it runs out
            // only while playback moves.
            val from = audioSyncPosition()
            var offset: Long? = null
            while (offset == null && audioSyncPosition() - from < AudioSubtitleSyncController.MAX_SPOT_MS) {
                delay(1000L)
                // Each pass waits a second, and while the controller has no spot yet, it waits
                // again.
                val spot = audioSyncController.spot() ?: continue
                // The engine is chosen by key: with a blank key the device matches the spot, and
                // otherwise the remote speech engine does.
                val task = if (Constants.ASR_API_KEY.isBlank()) AudioSyncTask(audioSyncController, spot, session)
                    else AudioSyncTask(audioSyncController, session, AsrSyncEngine(Constants.ASR_BASE_URL, Constants.ASR_API_KEY))
                // Runs on IO. A failure is logged and counts as no offset, so the loop tries again
                // until the window ends.
                offset = withContext(Dispatchers.IO) { runCatching { task.invoke() as Long? }.onFailure { playbackDiag("audioSync failed: $it") }.getOrNull() }
            }
            if (offset == null) return@launch
            playbackDiag("audioSync ${subtitle.id} offset=${offset}ms")
            // The cues are shifted by the offset and written as an SRT file under the suffixed id,
            // so the copy never overwrites the original's cached file.
            val retimed = localizeSubtitle(subtitle.copy(id = subtitle.id + RETIMED_SUBTITLE_ID_SUFFIX), SubtitleSyncMatcher.toSrt(SubtitleSyncMatcher.shift(cues, offset)))
            // The copy turns on only if the original is still selected. A pick or a disable made
            // meanwhile wins.
            if (retimed != null && _uiState.value.selectedSubtitle?.id == subtitle.id) applySelectedSubtitle(retimed)
        }
    }

    internal suspend fun refreshSubtitleTracks(imdbId: String, stream: StreamSource) {
        PlayerViewModelSubtitleLoader(this, currentMediaType, imdbId, currentSeason, currentEpisode).load()
    }

    internal fun subtitleFetchSoftDeadline(): Long = SUBTITLE_SOFT_DEADLINE_MS

    internal fun pendingSubtitleAddonsReporter(): (List<String>) -> Unit = { pending ->
        playbackDiag("subtitles still pending: ${pending.joinToString()}")
    }

    internal fun filterSubsByPreferredLanguage(subtitles: List<Subtitle>): List<Subtitle> {
        // With the filter off, the list is unchanged. Embedded tracks are always kept.
        if (!_uiState.value.filterSubtitlesByLanguage) return subtitles
        // Both the settings language and the device language are allowed, each normalized, so
        // "en-US" and "eng" both match "en".
        val preferred = setOfNotNull(preferredSubtitleLanguage, Locale.getDefault().language).map(::normalizeLanguage)
        return subtitles.filter { it.isEmbedded || normalizeLanguage(it.lang) in preferred }
    }

    internal fun preloadSubtitles(subtitles: List<Subtitle>) {
        _uiState.value = _uiState.value.copy(subtitlePreloadComplete = true)
    }

    /** Turns on the subtitle of the preferred language when the user has not picked one, else the automatic AI pick. */
    internal fun scheduleSubtitleSelection(originalLanguage: String?) {
        // Nothing happens after a manual pick or while a subtitle is on.
        if (hasManualSubtitleSelection || _uiState.value.selectedSubtitle != null) return
        val preferred = preferredSubtitleLanguage?.let(::normalizeLanguage) ?: return
        // No subtitle turns on by itself when the audio's original language is already the
        // preferred one. For example, preferred "en" with original "en" does nothing.
        if (originalLanguage != null && normalizeLanguage(originalLanguage) == preferred) return
        // The first subtitle in the preferred language wins. Without one, the automatic AI pick is
        // tried.
        _uiState.value.subtitles.firstOrNull { normalizeLanguage(it.lang) == preferred }?.let(::applySelectedSubtitle) ?: pickAiSubtitleAutomatically()
    }

    /** The language subtitles are turned on in by themselves (the settings' subtitle language); none by default. */
    internal var preferredSubtitleLanguage: String? = null

    internal fun normalizeLanguage(language: String): String {
        // The text is trimmed and lowercased, the region is dropped after "-" or "_", and the code
        // is mapped through BIBLIOGRAPHIC_LANGUAGE_CODES. For example, "pt_BR" gives "pt".
        val code = language.trim().lowercase(Locale.ROOT).substringBefore('-').substringBefore('_').let { BIBLIOGRAPHIC_LANGUAGE_CODES[it] ?: it }
        // Only three-letter codes go on to the locale scan, and other lengths return as they are.
        if (code.length != 3) return code
        // The available locales are scanned for one whose ISO 639-2 code matches, so "eng" gives
        // "en". A code with no match is returned unchanged, and a locale without a 3-letter code
        // counts as no match.
        return Locale.getAvailableLocales().firstOrNull {
            runCatching { it.isO3Language == code }.getOrDefault(false)
        }?.language ?: code
    }

    /** A copy of [subtitle] whose text [raw] is stored in the cache, as a file: URL. */
    internal suspend fun localizeSubtitle(subtitle: Subtitle, raw: String): Subtitle? = runCatching {
        val dir = File(appContext.cacheDir, "subtitles").apply { mkdirs() }
        // The file name comes from the id's hash as an unsigned number, so the same id overwrites
        // the same file. For example, a hash of -1 gives "sub_4294967295.srt".
        val file = File(dir, "sub_${subtitle.id.hashCode().toUInt()}.srt")
        file.writeText(raw)
        // Any write failure gives null instead of throwing.
        subtitle.copy(url = file.toURI().toString())
    }.getOrNull()

    internal fun applySelectedSubtitle(subtitle: Subtitle) {
        // Bumping the nonce lets the player re-apply even the same subtitle object.
        _uiState.value = _uiState.value.copy(
            selectedSubtitle = subtitle,
            subtitleSelectionNonce = _uiState.value.subtitleSelectionNonce + 1
        )
        // Each selection restarts the listening sync for the new subtitle.
        startAudioSync(subtitle)
    }

    /** The user picked [subtitle]; it turns on as a local copy when it can be had in time. */
    fun selectSubtitle(subtitle: Subtitle) {
        hasManualSubtitleSelection = true
        userPickedSubtitle = true
        // The generation is bumped before it is captured, so any earlier pick that is still
        // localizing becomes stale.
        cancelSubtitleLocalization()
        val generation = subtitleLocalizeGeneration
        viewModelScope.launch { selectSubtitleAfterLocalize(generation, subtitle) }
    }

    /** Sets the audio delay; it is kept for the current profile. */
    fun setAudioDelay(delayMs: Long) {
        // The state changes at once, while the stored value is written afterwards in the
        // background.
        _uiState.value = _uiState.value.copy(audioDelayMs = delayMs)
        viewModelScope.launch { appContext.getSettingsDataStore().edit { setAudioDelayInScope(delayMs, it) } }
    }

    /** The user turned subtitles off. */
    fun disableSubtitles() {
        hasManualSubtitleSelection = true
        // Turning subtitles off also stops a running listening sync and any pending localization,
        // so neither can turn a subtitle back on.
        audioSyncJob?.cancel()
        cancelSubtitleLocalization()
        _uiState.value = _uiState.value.copy(
            selectedSubtitle = null,
            subtitleSelectionNonce = _uiState.value.subtitleSelectionNonce + 1
        )
    }

    // ----- Progress -----

    /** Saves progress in the background: scrobbles, the throttled history row, completion. */
    fun saveProgress(position: Long, duration: Long, percent: Int, isPlaying: Boolean, playbackState: Int) {
        // A paused or final write is not cancelled with the screen.
        viewModelScope.launchPlaybackProgressSave(completing = playbackState == 4 || !isPlaying) {
            // Errors inside the save are swallowed, so one failed write does not end the coroutine
            // scope.
            runCatching { SaveProgressJob(percent, duration, position, isPlaying, playbackState, this@PlayerViewModel)() }
        }
    }

    /** Saves progress and returns when done; without [shouldScrobble] no scrobble is sent. */
    suspend fun saveProgressAndWait(
        positionMs: Long,
        durationMs: Long,
        progressPercent: Int,
        shouldScrobble: Boolean,
        currentPlaybackState: Int
    ) {
        // With no scrobble wanted, the scrobble time is stamped as now, as if one had just been
        // sent.
        if (!shouldScrobble) lastScrobbleTime = System.currentTimeMillis()
        // A final write is never held back by the throttle.
        lastWatchHistorySaveTime = 0L
        // A scrobble goes out as playing only when it is wanted and the player was last playing.
        SaveProgressJob(progressPercent, durationMs, positionMs, shouldScrobble && lastIsPlaying, currentPlaybackState, this)()
    }

    override fun onCleared() {
        // Cancelling the collection also cancels its child jobs. Jobs launched directly in
        // viewModelScope end with the scope.
        streamCollectionJob?.cancel()
        super.onCleared()
    }

    /**
     * These are durations in ms: 3 s to wait for the home server before autoplay, a 6 s cap on
     * waiting, a 1.5 s quality window, a 4 s hold for the recently used source, and a 4 s soft
     * deadline for subtitles.
     */
    private companion object {
        const val HOME_SERVER_AUTOPLAY_WAIT_MS = 3_000L
        const val AUTOPLAY_MAX_WINDOW_MS = 6_000L
        const val AUTOPLAY_QUALITY_WINDOW_MS = 1_500L
        const val RECENT_SOURCE_HOLD_MS = 4_000L
        const val SUBTITLE_SOFT_DEADLINE_MS = 4_000L
    }
}
