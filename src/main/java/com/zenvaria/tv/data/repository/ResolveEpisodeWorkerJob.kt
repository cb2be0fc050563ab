/*
 * Resolves the stream sources for one TV episode and reports them step by step through a producer
 * channel. A run builds a cache key from the profile, ids, episode and addon revision, then either
 * answers from a fresh cache entry and closes, or shows a stale entry as a preview and goes on to
 * query the addons. Addons, plus Telegram when it resolves in the background, are queried either
 * all at once in launched coroutines or one at a time, stopping at the first that yields streams.
 * The stream list, the completion count and the no-cache flag are shared state guarded by one
 * mutex, and the final report caches the result and closes the channel. The top-level extension
 * turns null genre ids into an empty list and runs the job in the caller's scope.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.telegram.TelegramResolution
import com.zenvaria.tv.util.AppLogger
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the parameters of one episode request; results go only to the channel, which is closed by
 * whichever step sends the final report.
 */
private class ResolveEpisodeWorkerJob(
    private val repository: StreamRepository,
    private val tmdbId: Int?,
    private val genreIds: List<Int>,
    private val originalLanguage: String?,
    private val imdbId: String?,
    private val nativeType: String?,
    private val season: Int,
    private val episode: Int,
    private val animeQueryOverride: String?,
    private val sequential: Boolean,
    private val title: String?,
    private val forceRefresh: Boolean,
    private val channel: ProducerScope<ProgressiveStreamResult>,
    private val tvdbId: Int?,
    private val airDate: String?
) {
    /**
     * In concurrent mode this returns as soon as the fetches are launched in the given scope, so
     * the final report arrives later from one of those child coroutines.
     */
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope) {
        repository.ensureAddonHealthLoaded()
        val installedAddons = repository.installedAddonsForSourceResolution()

        // The anime flag affects only which addons are picked for the episode.
        val isAnime = repository.animeMapper.isAnimeContent(tmdbId, genreIds, originalLanguage)
        val addons = repository.getEpisodeStreamAddons(
            installedAddons = installedAddons,
            imdbId = imdbId,
            tmdbId = tmdbId,
            isAnime = isAnime,
            genreIds = genreIds,
            originalLanguage = originalLanguage,
            nativeType = nativeType
        )

        val profileId = repository.profileManager.getProfileIdSync()
        val cacheType = repository.EPISODE_STREAM_CACHE_TYPE
        // The resolver revision is part of the key, so a different revision of the addon set reads
        // and writes a different cache entry.
        val resolverRevision = repository.integrationCacheRevision(addons)
        val cacheKeyBase = repository.streamCacheKey(
            profileId,
            cacheType,
            imdbId,
            season,
            episode,
            animeQueryOverride,
            resolverRevision
        )
        // Sequential runs use a cache slot separate from background runs.
        // Without an IMDb id, the show's other ids and title keep its cache entry separate.
        val showKeyBase = if (imdbId.isNullOrBlank()) "$cacheKeyBase:tmdb=$tmdbId:tvdb=$tvdbId:title=$title" else cacheKeyBase
        // Example: imdbId null, tmdbId 1399, tvdbId null and title X give
        // base:tmdb=1399:tvdb=null:title=X, and a sequential run adds :seq to that.
        val cacheKey = if (sequential) "$showKeyBase:seq" else showKeyBase

        // Search-on-click Telegram sources come from the resolver's cache; otherwise Telegram
        // is resolved in the background together with the addons.
        val telegramRequested = repository.telegramSourceResolver.isEnabled() &&
            repository.streamIntegrationRepository.isIntegrationEnabled(StreamIntegrationType.TELEGRAM)
        // Click-only Telegram is never queried here and does not count toward totalAddons; only
        // its cached results are merged.
        val telegramClickOnly = telegramRequested && repository.telegramSourceResolver.searchOnClickOnly()
        val telegramInBackground = telegramRequested && !telegramClickOnly
        // These cached Telegram streams are added to every result this run emits, including the
        // cache hits and the empty fallback.
        val cachedTelegram = if (telegramClickOnly) repository.telegramSourceResolver.cachedResults(title, season, episode, imdbId) else emptyList()

        if (!forceRefresh) {
            // The cache map is shared with other runs, so every read and write locks on it.
            val cached = synchronized(repository.streamResultCache) { repository.streamResultCache[cacheKey] }
            // A fresh hit is sent as a final 1-of-1 result and the run ends without any network
            // fetch.
            if (cached != null && repository.isStreamCacheFresh(cached)) {
                channel.trySend(
                    ProgressiveStreamResult(
                        cached.result.streams.withCachedTelegramSources(cachedTelegram),
                        cached.result.subtitles,
                        completedAddons = 1,
                        totalAddons = 1,
                        isFinal = true
                    )
                )
                channel.close()
                return
            }
            // A stale hit is sent as a non-final 0-of-1 preview, and the fetch below then replaces
            // it.
            if (cached != null) {
                channel.trySend(
                    ProgressiveStreamResult(
                        cached.result.streams.withCachedTelegramSources(cachedTelegram),
                        cached.result.subtitles,
                        completedAddons = 0,
                        totalAddons = 1,
                        isFinal = false
                    )
                )
            }
        }

        // The order matters in sequential mode, where the first addon to yield usable streams ends
        // the search.
        val streamingAddons = repository.prioritizeStreamingAddons(addons)

        // Background Telegram counts as one more unit: three addons plus Telegram give 4, and the
        // report becomes final when completedCount reaches 4.
        val totalAddons = streamingAddons.size + (if (telegramInBackground) 1 else 0)
        if (streamingAddons.isEmpty() && !telegramInBackground) {
            Log.w(
                repository.TAG,
                "[StreamFetch][Episode] no enabled streaming addons imdbId=$imdbId season=$season episode=$episode"
            )
            AppLogger.breadcrumb(
                "Sources",
                "episode_no_stream_addons " +
                    "season_set=${season > 0} episode_set=${episode > 0}",
                "warning",
            )
            // With nothing to query, any cached entry is accepted as final, even a stale one,
            // unless a refresh was forced.
            if (!forceRefresh) {
                val staleAny = synchronized(repository.streamResultCache) { repository.streamResultCache[cacheKey] }
                if (staleAny != null) {
                    channel.trySend(
                        ProgressiveStreamResult(
                            staleAny.result.streams.withCachedTelegramSources(cachedTelegram),
                            staleAny.result.subtitles,
                            completedAddons = 1,
                            totalAddons = 1,
                            isFinal = true
                        )
                    )
                    channel.close()
                    return
                }
            }
            // Otherwise a final 0-of-0 result is sent, holding only the cached click-only Telegram
            // streams.
            channel.trySend(ProgressiveStreamResult(cachedTelegram, emptyList(), 0, 0, true))
            channel.close()
            return
        }

        // The mutex serializes changes to allStreams, completedCount and reportedFinal across the
        // launched coroutines and keeps each progress report consistent.
        val sendLock = Mutex()
        val allStreams = mutableListOf<StreamSource>()
        allStreams.addAll(cachedTelegram)
        var completedCount = 0
        // Set when the Telegram resolution fails, is null or is incomplete; it stops the final
        // result from being written to the cache.
        var reportedFinal = false

        // Emits the playable, de-duplicated and quality-filtered streams collected so far;
        // the last report caches the result (unless flagged) and closes the channel.
        suspend fun sendProgress() {
            // The whole list collected so far is filtered again on each call: blank and magnet
            // URLs are dropped and duplicates from different providers are removed by identity.
            val playable = allStreams
                .filter { stream ->
                    val link = stream.url?.trim()
                    !link.isNullOrBlank() && !link.startsWith("magnet:", ignoreCase = true)
                }
                .distinctBy { providerScopedStreamIdentity(it) }
            val filtered = repository.applyQualityRegexFilters(playable)
            // Only the final report writes the cache, stamped with the current time; subtitles are
            // always stored empty here.
            if (completedCount == totalAddons) {
                val now = System.currentTimeMillis()
                val result = StreamResult(filtered, emptyList())
                if (!reportedFinal) {
                    synchronized(repository.streamResultCache) {
                        repository.streamResultCache[cacheKey] = StreamRepository.CachedStreamResult(result, now)
                    }
                }
                if (filtered.isEmpty()) {
                    AppLogger.breadcrumb("Sources", "episode_sources_final_empty total_addons=$totalAddons", "warning")
                }
            }
            // The report is final exactly when every counted unit has completed.
            val progress = ProgressiveStreamResult(
                filtered,
                emptyList(),
                completedCount,
                totalAddons,
                completedCount == totalAddons
            )
            channel.trySend(progress)
            if (progress.isFinal) {
                channel.close()
            }
        }

        if (!sequential) {
            for (addon in streamingAddons) {
                // Each addon runs in its own coroutine, so the reports follow the order in which
                // the addons finish, not the list order.
                scope.launch {
                    val streams = try {
                        repository.fetchAddonStreams(addon, imdbId, season, episode, tmdbId, tvdbId, genreIds, originalLanguage, title, animeQueryOverride, airDate, nativeType)
                    } catch (e: Exception) {
                        // Cancellation is rethrown so a cancelled scope stops the worker; any
                        // other failure becomes an empty list and still counts as completed, so
                        // the final report is still sent.
                        if (e is java.util.concurrent.CancellationException) throw e
                        Log.e(repository.TAG, "[StreamFetch][Episode] stremio addon ${addon.id} failed", e)
                        null
                    } ?: emptyList()

                    val validStreams = streams.filter { stream ->
                        val link = stream.url?.trim()
                        !link.isNullOrBlank() && !link.startsWith("magnet:", ignoreCase = true)
                    }
                    val filtered = if (validStreams.isNotEmpty()) repository.applyQualityRegexFilters(validStreams) else emptyList()

                    // Adding and counting under the lock keeps increments from being lost and
                    // makes sure exactly one coroutine sees the count reach the total.
                    sendLock.withLock {
                        allStreams.addAll(filtered)
                        completedCount++
                        sendProgress()
                    }
                }
            }
            if (telegramInBackground) {
                scope.launch {
                    val telegramStreams = try {
                        val resolution: TelegramResolution? =
                            repository.telegramSourceResolver.resolve(title, season = season, episode = episode, imdbId = imdbId)
                        // Null or incomplete results still add their streams but mark the run so
                        // the partial final list is not cached.
                        if (resolution == null || !resolution.complete) {
                            sendLock.withLock { reportedFinal = true }
                        }
                        resolution?.streams ?: emptyList()
                    } catch (e: Exception) {
                        if (e is java.util.concurrent.CancellationException) throw e
                        Log.e(repository.TAG, "[StreamFetch][Episode] telegram resolve failed", e)
                        sendLock.withLock { reportedFinal = true }
                        emptyList()
                    }

                    val validTelegram = telegramStreams.filter { stream ->
                        val link = stream.url?.trim()
                        !link.isNullOrBlank() && !link.startsWith("magnet:", ignoreCase = true)
                    }
                    val filtered = if (validTelegram.isNotEmpty()) repository.applyQualityRegexFilters(validTelegram) else emptyList()

                    sendLock.withLock {
                        allStreams.addAll(filtered)
                        completedCount++
                        sendProgress()
                    }
                }
            }
            // The launched coroutines finish the work; the last one to complete sends the final
            // report and closes the channel.
            return
        }

        // Sequential mode stops at the first addon that yields streams.
        for (addon in streamingAddons) {
            val streams = try {
                // Each addon gets 3500 ms; a timeout gives null, which becomes an empty list, and
                // the loop moves on to the next addon.
                withTimeoutOrNull(3500) {
                    repository.fetchAddonStreams(addon, imdbId, season, episode, tmdbId, tvdbId, genreIds, originalLanguage, title, animeQueryOverride, airDate, nativeType)
                }
            } catch (e: Exception) {
                if (e is java.util.concurrent.CancellationException) throw e
                Log.e(repository.TAG, "[StreamFetch][Episode] stremio addon ${addon.id} failed", e)
                null
            } ?: emptyList()

            val validStreams = streams.filter { stream ->
                val link = stream.url?.trim()
                !link.isNullOrBlank() && !link.startsWith("magnet:", ignoreCase = true)
            }

            if (validStreams.isNotEmpty()) {
                val filtered = repository.applyQualityRegexFilters(validStreams)
                // Setting the count to the total forces a final report and skips the remaining
                // addons and Telegram: with four units, an empty first addon reports 1 of 4 and a
                // productive second one reports final at 4 of 4.
                if (filtered.isNotEmpty()) {
                    sendLock.withLock {
                        allStreams.addAll(filtered)
                        completedCount = totalAddons
                        sendProgress()
                    }
                    return
                }
            }

            // An addon with nothing usable still counts and sends a non-final report, or the final
            // one if it was the last unit.
            sendLock.withLock {
                completedCount++
                sendProgress()
            }
        }

        // Telegram is tried only after every addon has given nothing usable, under the same 3500
        // ms limit.
        if (telegramInBackground) {
            val telegramStreams = try {
                val resolution: TelegramResolution? = withTimeoutOrNull(3500) {
                    repository.telegramSourceResolver.resolve(title, season = season, episode = episode, imdbId = imdbId)
                }
                if (resolution == null || !resolution.complete) {
                    sendLock.withLock { reportedFinal = true }
                }
                resolution?.streams ?: emptyList()
            } catch (e: Exception) {
                if (e is java.util.concurrent.CancellationException) throw e
                Log.e(repository.TAG, "[StreamFetch][Episode] telegram resolve failed", e)
                sendLock.withLock { reportedFinal = true }
                emptyList()
            }

            val validTelegram = telegramStreams.filter { stream ->
                val link = stream.url?.trim()
                !link.isNullOrBlank() && !link.startsWith("magnet:", ignoreCase = true)
            }

            // An empty Telegram result is the last unit, so this increment reaches the total and
            // sends a final report, holding only the cached click-only streams if there are any.
            if (validTelegram.isEmpty()) {
                sendLock.withLock {
                    completedCount++
                    sendProgress()
                }
                return
            }

            // Even if the quality filter removes everything, the count is forced to the total, so
            // the run still ends with a final report.
            val filtered = repository.applyQualityRegexFilters(validTelegram)
            sendLock.withLock {
                allStreams.addAll(filtered)
                completedCount = totalAddons
                sendProgress()
            }
        }
    }
}

/** Runs the episode worker in this scope; resolveEpisodeStreamsProgressive launches it. */
internal suspend fun kotlinx.coroutines.CoroutineScope.resolveEpisodeWorkerJob(
    repository: StreamRepository,
    tmdbId: Int?,
    genreIds: List<Int>?,
    originalLanguage: String?,
    imdbId: String?,
    nativeType: String?,
    season: Int,
    episode: Int,
    animeQueryOverride: String?,
    sequential: Boolean,
    title: String?,
    forceRefresh: Boolean,
    channel: ProducerScope<ProgressiveStreamResult>,
    tvdbId: Int?,
    airDate: String?
) = ResolveEpisodeWorkerJob(
    repository, tmdbId, genreIds.orEmpty(), originalLanguage, imdbId, nativeType, season, episode,
    animeQueryOverride, sequential, title, forceRefresh, channel, tvdbId, airDate
).run(this)
