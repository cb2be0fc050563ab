/*
 * Keeps a Trakt session per profile and builds the "Continue watching" list from it. Tokens and
 * the player's saved positions live in the "trakt" preferences under keys prefixed with the active
 * profile id, while watched sets and the merged list are cached in memory per profile.
 * getContinueWatching reads the device entries first. When Trakt is the chosen source, it also
 * runs several Trakt reads that share one mutable token cell and one rate-limit flag, then keeps
 * the newest entry per title. Writes such as marking watched, a scrobble stop or a saved position
 * drop the affected caches, so the next read rebuilds them.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.api.TraktDeviceCodeRequest
import com.zenvaria.tv.data.api.TraktDeviceTokenRequest
import com.zenvaria.tv.data.api.TraktEpisode
import com.zenvaria.tv.data.api.TraktHiddenItem
import com.zenvaria.tv.data.api.TraktIds
import com.zenvaria.tv.data.api.TraktMovie
import com.zenvaria.tv.data.api.TraktPlaybackItem
import com.zenvaria.tv.data.api.TraktRefreshTokenRequest
import com.zenvaria.tv.data.api.TraktScrobbleBody
import com.zenvaria.tv.data.api.TraktShow
import com.zenvaria.tv.data.api.TraktSyncBody
import com.zenvaria.tv.data.api.TraktSyncItem
import com.zenvaria.tv.data.api.TraktToken
import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.worker.TraktSyncWorker
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The profile's Trakt account: device-code sign-in and tokens, watched state, watchlist,
 * scrobbling and the "Continue watching" snapshot (next episodes up and paused playback), merged
 * with the positions saved on the device.
 */
class TraktRepository(
    private val context: Context,
    val traktApi: TraktApi,
    private val profileManager: ProfileManager,
    private val syncProviderStore: SyncProviderStore
) {
    /**
     * Read from Constants on every access; it is sent with every Trakt call in this class.
     */
    val clientId: String get() = Constants.TRAKT_CLIENT_ID

    /**
     * All keys in this file are made per profile through key(), so profiles on one device keep
     * separate tokens and saved positions.
     */
    private val prefs = context.getSharedPreferences("trakt", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Gson needs the full generic type, because List<ContinueWatchingItem>::class alone would lose
     * the element type to erasure and the items would not be read back as ContinueWatchingItem.
     */
    private val cwListType = object : TypeToken<List<ContinueWatchingItem>>() {}.type
    /**
     * Keyed by profile id, the same string key() prefixes with. A present entry is returned as is,
     * even an empty list, until something removes it.
     */
    private val continueWatchingCache = ConcurrentHashMap<String, List<ContinueWatchingItem>>()
    /**
     * Per profile, the set of "show_tmdb:ID:SEASON:EPISODE" keys filled by refreshWatched.
     */
    private val watchedEpisodesCache = ConcurrentHashMap<String, Set<String>>()
    private val watchedMoviesCache = ConcurrentHashMap<String, Set<Int>>()
    /**
     * tryEmit never suspends. With one buffer slot, a signal emitted while a collector still has
     * one pending is not queued, so collectors should treat a signal as "something changed" rather
     * than count them.
     */
    private val _watchedChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** A signal for each title marked watched or unwatched, so watched marks can be read again. */
    val watchedChanges: SharedFlow<Unit> = _watchedChanges.asSharedFlow()

    /**
     * For example, profile id "p1" and name "access_token" give "p1_access_token".
     */
    private fun key(name: String) = "${profileManager.getProfileIdSync()}_$name"

    // --- sign-in -------------------------------------------------------------------------

    fun isConnected(): Boolean = prefs.getString(key("access_token"), null) != null

    /**
     * Starts device sign-in; the returned code is then polled with pollForToken.
     */
    suspend fun getDeviceCode(): TraktDeviceCode = traktApi.getDeviceCode(TraktDeviceCodeRequest(clientId))

    /** One poll of the device code; throws the server's HttpException while not approved. */
    suspend fun pollForToken(deviceCode: String) {
        // The token is saved before the sync worker is scheduled, so the worker's first run can
        // already read it. While the code is not approved, the exception leaves here and nothing
        // is saved.
        saveToken(traktApi.pollDeviceToken(TraktDeviceTokenRequest(deviceCode, clientId, Constants.TRAKT_CLIENT_SECRET)))
        TraktSyncWorker.schedule(context)
    }

    /** When the access token expires, epoch ms, or null when not connected. */
    fun getTokenExpirationDate(): Long? =
        prefs.getLong(key("expires_at"), 0L).takeIf { isConnected() && it > 0L }

    /** A usable access token, refreshed when it expired, or null when not connected. */
    suspend fun getAccessToken(): String? {
        // No stored access token means not connected, so no refresh is tried.
        val token = prefs.getString(key("access_token"), null) ?: return null
        // An expiry of 0 (the server gave none) counts as unknown, and the stored token is used
        // without a refresh.
        val expiresAt = getTokenExpirationDate() ?: return token
        // Once expired, the result is whatever the refresh gives, so a refused refresh yields null
        // even though the old token is still stored.
        return if (expiresAt <= System.currentTimeMillis()) refreshAccessToken() else token
    }

    /** Exchanges the refresh token for a new access token; null if that is refused. */
    suspend fun refreshAccessToken(): String? {
        val refresh = prefs.getString(key("refresh_token"), null) ?: return null
        return try {
            // saveToken stores the new access token, its expiry and any new refresh token before
            // the access token is returned. Only HttpException is caught, so network errors still
            // propagate to the caller.
            traktApi.refreshToken(TraktRefreshTokenRequest(refresh, clientId, Constants.TRAKT_CLIENT_SECRET)).also { saveToken(it) }.accessToken
        } catch (e: HttpException) {
            // A refused refresh leaves the stored tokens in place; the caller sees null.
            AppLogger.w(TAG, "token refresh refused: ${e.code()}")
            null
        }
    }

    fun disconnect() {
        // Removes only the active profile's tokens, while clearAllProfileCaches below empties the
        // in-memory caches of every profile.
        prefs.edit().remove(key("access_token")).remove(key("refresh_token")).remove(key("expires_at")).apply()
        clearAllProfileCaches()
        TraktSyncWorker.cancel(context)
    }

    private fun saveToken(token: TraktToken) {
        // Trakt's created_at is in seconds. For example, createdAt 1_000 and expiresIn 86_400 give
        // expires_at 1_000_000 + 86_400_000 = 87_400_000 ms. Without created_at, the current time
        // is used as the start.
        val createdMs = if (token.createdAt > 0) token.createdAt * 1000L else System.currentTimeMillis()
        val edit = prefs.edit()
            .putString(key("access_token"), token.accessToken)
            .putLong(key("expires_at"), if (token.expiresIn > 0) createdMs + token.expiresIn * 1000L else 0L)
        // Without a refresh token in the response, the stored one is kept.
        token.refreshToken?.let { edit.putString(key("refresh_token"), it) }
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next read in this class already sees the token.
        edit.apply()
    }

    /**
     * Throws IllegalStateException when not connected or when an expired token could not be
     * refreshed. Every method built on it therefore fails rather than calling Trakt without auth.
     */
    private suspend fun bearer(): String = "Bearer " + (getAccessToken() ?: throw IllegalStateException("Trakt not connected"))

    // --- reads used by the continue-watching snapshot ---------------------------------------

    suspend fun getAllWatchedShows(token: String): List<TraktWatchedShow> = traktApi.getWatchedShows(token, clientId)

    /**
     * Two calls run one after the other, and episode items come before movie items in the result.
     * A failure of either call fails the whole read.
     */
    suspend fun getAllPlaybackProgress(token: String): List<TraktPlaybackItem> =
        traktApi.getPlaybackProgress(token, clientId, type = "episodes") + traktApi.getPlaybackProgress(token, clientId, type = "movies")

    /**
     * The section Trakt uses for shows hidden from progress; the snapshot leaves these out.
     */
    suspend fun getAllHiddenProgressShows(token: String): List<TraktHiddenItem> = getAllHiddenItems(token, "progress_watched")

    /** Every page of a hidden-items section. */
    suspend fun getAllHiddenItems(token: String, section: String): List<TraktHiddenItem> {
        // Items accumulate across pages in page order.
        val items = mutableListOf<TraktHiddenItem>()
        var page = 1
        while (true) {
            val response = traktApi.getHiddenItems(token, clientId, section = section, page = page)
            // Any non-2xx page aborts the whole read with that response's HttpException; earlier
            // pages are discarded.
            if (!response.isSuccessful) throw HttpException(response)
            items += response.body().orEmpty()
            // A missing or non-numeric page-count header counts as one page. For example, a count
            // of 3 reads pages 1, 2 and 3, then returns.
            val pages = response.headers()["X-Pagination-Page-Count"]?.toIntOrNull() ?: 1
            if (page >= pages) return items
            page++
        }
    }

    /** What is playing now on the account, as a candidate, or null. */
    suspend fun getWatchingNowCandidate(token: String): ContinueWatchingCandidate? {
        val response = traktApi.getWatching(token, clientId)
        // Any status other than 200, or an empty body, means nothing is playing.
        val watching = response.body()?.takeIf { response.code() == 200 } ?: return null
        // Only an episode being watched gives a candidate; a movie has no show, so it returns null
        // here.
        val show = watching.show ?: return null
        val episode = watching.episode ?: return null
        // Entries are keyed by TMDB id, so a show without one cannot be shown.
        val tmdbId = show.ids.tmdb ?: return null
        val startedAt = watching.startedAt ?: return null
        // Progress is 0 because the check-in carries none, and updatedAt is the start time, so the
        // newest check-in sorts first.
        val item = ContinueWatchingItem(
            id = tmdbId, title = show.title, mediaType = MediaType.TV, progress = 0,
            seasonNumber = episode.season, episodeNumber = episode.number, episodeTitle = episode.title,
            year = show.year?.toString() ?: "", updatedAt = parseIso8601(startedAt)
        )
        return ContinueWatchingCandidate(item, startedAt)
    }

    /** Changes whenever watching, pausing or hiding changes what is up next. */
    suspend fun traktUpNextSignature(token: String): String {
        // Only the four timestamps that change the list are joined. A missing one becomes an empty
        // field, so "a||c|d" still differs from "a|b|c|d".
        val activities = traktApi.getLastActivities(token, clientId)
        return listOf(activities.episodes?.watchedAt, activities.episodes?.pausedAt, activities.shows?.hiddenAt, activities.movies?.pausedAt)
            .joinToString("|") { it.orEmpty() }
    }

    /**
     * An unparsable or empty time gives 0, so such an item sorts as the oldest and loses any
     * same-title merge.
     */
    fun parseIso8601(value: String): Long = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)

    // --- continue watching -----------------------------------------------------------------

    /**
     * Next episodes up and paused playback from Trakt (when continue watching is read from
     * Trakt), merged with the positions saved on the device; the newer entry of a title wins;
     * newest first. A failed Trakt read gives the device's entries, not cached.
     */
    suspend fun getContinueWatching(): List<ContinueWatchingItem> = loadContinueWatching()

    // Kept out of getContinueWatching so that no compiled lambda of it takes the name of the
    // first commit's TraktRepository$getContinueWatching$2.
    private suspend fun loadContinueWatching(): List<ContinueWatchingItem> = withContext(Dispatchers.IO) {
        // Read once, so the cache lookup and the store below use the same profile even if the
        // active profile changes during the Trakt reads.
        val profileId = profileManager.getProfileIdSync()
        // A hit skips the device read too. Anything that changes the list must therefore clear or
        // patch this cache.
        continueWatchingCache[profileId]?.let { return@withContext it }
        val local = readLocalContinueWatching()
        // Trakt is read only when connected and chosen as the source for continue watching;
        // otherwise the list is the device's alone.
        val fromTrakt = isConnected() && syncProviderStore.readSource(TrackingFeature.CONTINUE_WATCHING) == SyncProvider.TRAKT
        val remote = if (fromTrakt) {
            // Any exception in the Trakt read, except cancellation, becomes a failure and then
            // null. The device entries are still returned.
            traktSnapshotRead { readTraktContinueWatching() }
                .onFailure { AppLogger.w(TAG, "continue watching from Trakt failed: ${it.message}") }
                .getOrNull()
        } else {
            // An empty list, not null, so the device-only result is cached below.
            emptyList()
        }
        // Items are grouped by, for example, "TV:1399". maxBy keeps the newest updatedAt and, on a
        // tie, the first item, which is the local one because local comes first. So a device
        // position at 5_000 ms beats a Trakt entry at 4_000 ms. The same grouping also collapses
        // duplicates among the Trakt candidates.
        val merged = (local + remote.orEmpty())
            .groupBy { "${it.mediaType}:${it.id}" }
            .map { (_, items) -> items.maxBy { it.updatedAt } }
            .sortedWith(ContinueWatchingUpdatedDescComparator())
        // Only a result with a successful Trakt read (or no Trakt read at all) is cached, so a
        // failed read is retried on the next call.
        if (remote != null) continueWatchingCache[profileId] = merged
        merged
    }

    /**
     * coroutineScope makes the async fetches children of this call. An exception escaping one
     * cancels the others and fails the whole read, which traktSnapshotRead then turns into a
     * failure.
     */
    private suspend fun readTraktContinueWatching(): List<ContinueWatchingItem> = coroutineScope {
        // One-element array used as a shared, replaceable token. traktCallWithAuthRetry writes a
        // refreshed token into element 0, and later calls read it from there.
        val authHolder = arrayOf(bearer())
        // The flags and set below are passed to calls running at once, hence atomic and concurrent
        // types.
        val rateLimited = AtomicBoolean(false)
        val snapshotIncomplete = AtomicBoolean(false)
        val failedProgressShows = ConcurrentHashMap.newKeySet<Int>()
        // getOrThrow: without the watched shows there is no up-next list, so the whole Trakt read
        // fails.
        val shows = readWatchedShowsSnapshot(this@TraktRepository, authHolder, rateLimited).getOrThrow()
        val hidden = hiddenShowsDeferred(snapshotIncomplete, this@TraktRepository, authHolder, rateLimited)
        val dropped = droppedShowsDeferred(snapshotIncomplete, this@TraktRepository, authHolder, rateLimited)
        // TMDB ids of hidden and dropped shows; items without a show or TMDB id add nothing.
        val excluded = (hidden + dropped).mapNotNull { it.show?.ids?.tmdb }.toSet()
        // One semaphore with 4 permits, handed to every progress fetch below.
        val semaphore = Semaphore(4)
        @Suppress("UNCHECKED_CAST")
        val notExcluded = SetDispatcher(excluded, 1) as (TraktWatchedShow) -> Boolean
        // After the exclusion filter and the recency sort, at most MAX_SHOWS (40) shows get a
        // progress fetch, each in its own async. Null results are dropped.
        val nextUp = shows
            .filter(notExcluded)
            .sortedWith(WatchedShowRecencyComparator())
            .take(MAX_SHOWS)
            .map { show ->
                async {
                    fetchWatchedProgressCandidate(semaphore, show, snapshotIncomplete, failedProgressShows, false, this@TraktRepository, authHolder, rateLimited)
                }
            }.awaitAll().filterNotNull()
        // A failed playback read gives an empty list instead of failing the snapshot.
        val paused = playbackDeferred(this@TraktRepository, authHolder, rateLimited).getOrDefault(emptyList())
            .mapNotNull { it.toCandidate() }
        // Read last with whatever token element 0 holds by now, possibly refreshed above. Any
        // failure is ignored.
        val watchingNow = runCatching { fetchWatchingNowCandidate(this@TraktRepository, authHolder[0]) }.getOrNull()
        (listOfNotNull(watchingNow) + paused + nextUp)
            .sortedWith(LastActivityDescendingComparator())
            .map { it.item }
    }

    /**
     * Turns a paused playback item into a candidate. Items without a pause time or a TMDB id give
     * null and are left out.
     */
    private fun TraktPlaybackItem.toCandidate(): ContinueWatchingCandidate? {
        val pausedAt = pausedAt ?: return null
        val item = if (movie != null) {
            // The return inside the argument list leaves toCandidate with null before any item is
            // built.
            ContinueWatchingItem(
                id = movie.ids.tmdb ?: return null, title = movie.title.orEmpty(), mediaType = MediaType.MOVIE,
                progress = progress.toInt(), year = movie.year?.toString() ?: "", updatedAt = parseIso8601(pausedAt)
            )
        } else {
            // An episode item needs both its show and its episode; without either it is skipped.
            val show = show ?: return null
            val episode = episode ?: return null
            ContinueWatchingItem(
                id = show.ids.tmdb ?: return null, title = show.title, mediaType = MediaType.TV,
                progress = progress.toInt(), seasonNumber = episode.season, episodeNumber = episode.number,
                episodeTitle = episode.title, year = show.year?.toString() ?: "", updatedAt = parseIso8601(pausedAt)
            )
        }
        // The raw pause time is passed along with the item for ordering the candidates.
        return ContinueWatchingCandidate(item, pausedAt)
    }

    /** Saves the player's position for continue watching on the device. */
    fun saveLocalContinueWatching(
        mediaType: MediaType,
        mediaId: Int,
        title: String,
        posterPath: String?,
        backdropPath: String?,
        catalogSeason: Int?,
        catalogEpisode: Int?,
        displaySeason: Int? = catalogSeason,
        displayEpisode: Int? = catalogEpisode,
        episodeTitle: String?,
        progress: Int,
        positionSeconds: Long,
        durationSeconds: Long,
        streamInfoHash: String? = null,
        streamAddonId: String? = null,
        streamSource: String? = null,
        addonNativeId: String? = null,
        addonNativeAddonId: String? = null,
        addonNativeType: String? = null
    ) {
        // The display numbering is stored when given, otherwise the catalog one. updatedAt is now,
        // so this entry beats older Trakt entries for the same title in the merge.
        val item = ContinueWatchingItem(
            id = mediaId, title = title, mediaType = mediaType, progress = progress,
            positionSeconds = positionSeconds, durationSeconds = durationSeconds,
            seasonNumber = displaySeason ?: catalogSeason, episodeNumber = displayEpisode ?: catalogEpisode,
            episodeTitle = episodeTitle, updatedAt = System.currentTimeMillis(),
            posterPath = posterPath, backdropPath = backdropPath,
            streamInfoHash = streamInfoHash, streamAddonId = streamAddonId, streamSource = streamSource
        )
        // The new item goes first, followed by the stored entries that the filter keeps, and the
        // list is rewritten whole.
        writeLocalContinueWatching(listOf(item) + readLocalContinueWatching().filterNot(unnamed.IntCaseFunction(mediaId, mediaType, 5) as (ContinueWatchingItem) -> Boolean))
        // Cleared so the next getContinueWatching merges again with the new position.
        clearContinueWatchingCache()
    }

    /** Drops a finished title (for a show, only when the stored episode is the one finished). */
    fun removeFromContinueWatchingCache(mediaId: Int, season: Int?, episode: Int?, mediaType: MediaType) {
        // A movie entry is removed whatever its season and episode. A show entry is removed only
        // when its stored season and episode equal the ones passed, so a newer episode saved in
        // the meantime stays.
        writeLocalContinueWatching(readLocalContinueWatching().filterNot {
            matchesContinueWatching(mediaId, mediaType, it) &&
                (mediaType == MediaType.MOVIE || (it.season == season && it.episode == episode))
        })
        // The cached merged list is patched with the same rule instead of cleared, so Trakt
        // entries already in it stay without a new Trakt read.
        continueWatchingCache[profileManager.getProfileIdSync()]?.let { cached ->
            continueWatchingCache[profileManager.getProfileIdSync()] = cached.filterNot {
                matchesContinueWatching(mediaId, mediaType, it) && (mediaType == MediaType.MOVIE || (it.season == season && it.episode == episode))
            }
        }
    }

    fun clearContinueWatchingCache() {
        continueWatchingCache.remove(profileManager.getProfileIdSync())
    }

    /**
     * No stored string gives an empty list.
     */
    private fun readLocalContinueWatching(): List<ContinueWatchingItem> =
        prefs.getString(key("local_cw"), null)?.let { gson.fromJson<List<ContinueWatchingItem>>(it, cwListType) }.orEmpty()

    private fun writeLocalContinueWatching(items: List<ContinueWatchingItem>) {
        prefs.edit().putString(key("local_cw"), gson.toJson(items)).apply()
    }

    // --- watched state ---------------------------------------------------------------------

    /** Keys "show_tmdb:ID:SEASON:EPISODE" of the show's watched episodes (all shows' are cached). */
    suspend fun getWatchedEpisodesForShow(tmdbId: Int): Set<String> {
        // Not connected gives an empty set without any network call.
        if (!isConnected()) return emptySet()
        // Reloads all shows from Trakt on every call, then filters from the cache. Failures
        // propagate to the caller.
        refreshWatched()
        // The prefix ends with ":", so for id 12 keys of show 123 ("show_tmdb:123:…") do not
        // match.
        return getWatchedEpisodesFromCache().filterTo(HashSet()) { it.startsWith("show_tmdb:$tmdbId:") }
    }

    fun getWatchedEpisodesFromCache(): Set<String> = watchedEpisodesCache[profileManager.getProfileIdSync()].orEmpty()

    /**
     * Cache only, with no network: false until refreshWatched has filled this profile's set.
     */
    fun hasWatchedEpisodes(tmdbId: Int): Boolean = getWatchedEpisodesFromCache().any { it.startsWith("show_tmdb:$tmdbId:") }

    fun getWatchedMoviesFromCache(): Set<Int> = watchedMoviesCache[profileManager.getProfileIdSync()].orEmpty()

    fun isMovieWatched(tmdbId: Int): Boolean = tmdbId in watchedMoviesCache[profileManager.getProfileIdSync()].orEmpty()

    /** Reloads the watched movies and episodes from Trakt into the cache. */
    suspend fun refreshWatched() {
        val token = bearer()
        val profileId = profileManager.getProfileIdSync()
        // Each set replaces the profile's previous one; movies without a TMDB id are skipped.
        watchedMoviesCache[profileId] = traktApi.getWatchedMovies(token, clientId).mapNotNullTo(HashSet()) { it.movie.ids.tmdb }
        // extended = null; only seasons and episodes are read from each show here.
        watchedEpisodesCache[profileId] = traktApi.getWatchedShows(token, clientId, extended = null).flatMapTo(HashSet()) { show ->
            val tmdb = show.show.ids.tmdb ?: return@flatMapTo emptyList()
            // One key per watched episode, for example "show_tmdb:1399:1:3" for season 1, episode
            // 3.
            show.seasons.orEmpty().flatMap { s -> s.episodes.map { e -> "show_tmdb:$tmdb:${s.number}:${e.number}" } }
        }
    }

    /** Adds ([watched]) or removes a movie or an episode in the Trakt history. */
    suspend fun setWatched(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?, watched: Boolean) {
        // A show with no season or episode gives a whole-show body, see syncBody.
        val body = syncBody(mediaType, tmdbId, season, episode)
        // If the Trakt call throws, the caches below are not cleared and no change is signalled.
        if (watched) traktApi.addToHistory(bearer(), clientId, body) else traktApi.removeFromHistory(bearer(), clientId, body)
        // Removed rather than edited, so the next refreshWatched rebuilds them from Trakt.
        watchedMoviesCache.remove(profileManager.getProfileIdSync())
        watchedEpisodesCache.remove(profileManager.getProfileIdSync())
        clearContinueWatchingCache()
        // Signals collectors of watchedChanges after the caches are gone, so they read fresh data.
        _watchedChanges.tryEmit(Unit)
    }

    // --- watchlist, scrobble ---------------------------------------------------------------

    suspend fun getWatchlist(): List<WatchlistEntry> = traktApi.getWatchlist(bearer(), clientId).mapNotNull { item ->
        val addedAt = item.listedAt?.let { parseIso8601(it) } ?: 0L
        // The movie id wins when both are present. Items with neither TMDB id are dropped, and a
        // missing listed time becomes 0.
        item.movie?.ids?.tmdb?.let { WatchlistEntry(MediaType.MOVIE, it, addedAt) }
            ?: item.show?.ids?.tmdb?.let { WatchlistEntry(MediaType.TV, it, addedAt) }
    }

    suspend fun modifyWatchlist(mediaType: MediaType, tmdbId: Int, add: Boolean): Boolean {
        val body = syncBody(mediaType, tmdbId, null, null)
        if (add) traktApi.addToWatchlist(bearer(), clientId, body) else traktApi.removeFromWatchlist(bearer(), clientId, body)
        // Always true once the call returns; a failed call throws instead of returning false.
        return true
    }

    /** Sends a scrobble [action] (start, pause, stop) with [progress] percent. */
    suspend fun scrobble(action: String, mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?, progress: Float) {
        val body = if (mediaType == MediaType.MOVIE) {
            TraktScrobbleBody(progress, movie = TraktMovie(ids = TraktIds(tmdb = tmdbId)))
        } else {
            // An episode scrobble without a season or an episode returns without sending anything.
            TraktScrobbleBody(progress, show = TraktShow(ids = TraktIds(tmdb = tmdbId)), episode = TraktEpisode(season ?: return, episode ?: return))
        }
        traktApi.scrobble(bearer(), clientId, action, body)
        // Only "stop" clears the continue-watching cache; start and pause leave it.
        if (action == "stop") clearContinueWatchingCache()
    }

    private fun syncBody(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?): TraktSyncBody {
        val ids = TraktIds(tmdb = tmdbId)
        return if (mediaType == MediaType.MOVIE) {
            TraktSyncBody(movies = listOf(TraktSyncItem(ids)))
        } else if (season != null && episode != null) {
            // Body for exactly one episode: the show, one season, one episode.
            TraktSyncBody(shows = listOf(TraktSyncItem(ids, seasons = listOf(com.zenvaria.tv.data.api.TraktSyncSeason(season, listOf(com.zenvaria.tv.data.api.TraktSyncEpisode(episode)))))))
        } else {
            // With season or episode missing, the body names the whole show.
            TraktSyncBody(shows = listOf(TraktSyncItem(ids)))
        }
    }

    /** Forgets every cached Trakt read (profile switch, sign-out). */
    fun clearAllProfileCaches() {
        // Clears every profile's entries, not only the active one.
        continueWatchingCache.clear()
        watchedEpisodesCache.clear()
        watchedMoviesCache.clear()
    }

    companion object {
        private const val TAG = "TraktRepo"
        /**
         * Upper bound on shows whose progress is fetched in one snapshot read.
         */
        private const val MAX_SHOWS = 40

        /** Whether a continue-watching [item] is the title [id] of [type]. */
        @JvmStatic
        fun matchesContinueWatching(id: Int, type: MediaType, item: ContinueWatchingItem): Boolean =
            item.id == id && item.mediaType == type
    }
}

/**
 * Runs [block] with the current token; a 401 refreshes the token once (updating [authHolder]),
 * a 429 marks [rateLimited] and waits Retry-After before one more try.
 */
internal suspend fun <T> traktCallWithAuthRetry(
    repository: TraktRepository,
    authHolder: Array<String>,
    rateLimited: AtomicBoolean,
    label: String,
    block: suspend (String) -> T
): T = try {
    // Only HttpException is handled; other exceptions pass straight through.
    block(authHolder[0])
} catch (e: HttpException) {
    when (e.code()) {
        401 -> {
            // A refused refresh rethrows the original 401.
            val token = repository.refreshAccessToken() ?: throw e
            // Written into the shared cell, so calls running at the same time or later use the new
            // token.
            authHolder[0] = "Bearer $token"
            // Exactly one retry; a second failure propagates.
            block(authHolder[0])
        }
        429 -> {
            // Set before waiting, so the flag is already visible to the other calls of the same
            // read.
            rateLimited.set(true)
            AppLogger.breadcrumb("Trakt", "rate_limited call=$label", "warning")
            // The wait comes from the Retry-After header via traktRetryDelayMs, with 1_000 ms
            // passed as the fallback.
            delay(traktRetryDelayMs(e.response()?.headers()?.get("Retry-After"), 1_000L))
            block(authHolder[0])
        }
        else -> throw e
    }
}

/** [block] as a Result; cancellation still propagates. */
internal suspend fun <T> traktSnapshotRead(block: suspend () -> T): Result<T> = try {
    // block's value wrapped in a Result; cancellation is handled below.
    Result.success(block())
} catch (e: Exception) {
    // Rethrown so that cancelling the caller's coroutine still stops it instead of being reported
    // as a failed read.
    if (e is CancellationException) throw e
    Result.failure(e)
}

/** Reads the account's dropped shows. */
internal fun droppedShowsFetch(repository: TraktRepository): suspend (String) -> List<TraktHiddenItem> =
    { token -> repository.getAllHiddenItems(token, "dropped") }
