/*
 * Resolves playable movie streams for one IMDb id and pushes them as progressive results into a
 * producer channel, ending with a final emission that closes it. A fresh in-memory or on-disk
 * cache entry is sent once and ends the run. A stale entry is sent as non-final first, and the
 * live fetch follows. Addons are queried one at a time in sequential mode, stopping at the first
 * that yields streams, or otherwise all at once in launched coroutines. All results are merged
 * under one mutex and re-emitted after each source completes.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.telegram.TelegramResolution
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal class ResolveMovieStreamsProgressiveWorkerJob(
    private val repository: StreamRepository,
    private val nativeType: String? = null,
    private val imdbId: String,
    private val sequential: Boolean,
    private val title: String,
    private val forceRefresh: Boolean,
    private val year: Int?,
    private val callbackFlow: kotlinx.coroutines.channels.ProducerScope<ProgressiveStreamResult>,
) {
    /**
     * Must run inside the producer that owns `callbackFlow`: every exit path sends a result and
     * closes the channel, except the concurrent path, which returns at once and leaves the closing
     * to its launched coroutines.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.ensureAddonHealthLoaded()
        val addons = repository.installedAddonsForSourceResolution()
        val streamingAddons = repository.getStreamAddons(addons, nativeType ?: "movie", imdbId)
        val profileId = repository.profileManager.getProfileIdSync()
        val addonRevision = repository.integrationCacheRevision(streamingAddons)
        val baseCacheKey = repository.streamCacheKey(
            profileId, "movie", imdbId,
            addonRevision = addonRevision
        )
        // Sequential runs stop at the first addon with results, so they get a separate cache key
        // and never overwrite a full multi-addon result.
        val cacheKey = if (sequential) "$baseCacheKey:seq" else baseCacheKey
        val telegramEnabled = repository.telegramSourceResolver.isEnabled() &&
            repository.streamIntegrationRepository.isIntegrationEnabled(StreamIntegrationType.TELEGRAM)
        // In search-on-click mode no live Telegram search happens here; only previously cached
        // Telegram results are merged in. Otherwise an enabled Telegram is resolved live and
        // counted as one extra planned source.
        val telegramSearchOnClick = telegramEnabled && repository.telegramSourceResolver.searchOnClickOnly()
        val telegramDeferred = telegramEnabled && !telegramSearchOnClick
        val cachedTelegramSources = if (telegramSearchOnClick) {
            repository.telegramSourceResolver.cachedResults(
                title,
                imdbId = imdbId
            )
        } else {
            emptyList()
        }

        // `forceRefresh` skips every cache read and goes straight to the live fetch, though the
        // final result is still written back to the cache.
        if (!forceRefresh) {
            // A stale in-memory entry is shown first and then refreshed below.
            var staleCached: StreamRepository.CachedStreamResult? = null
            synchronized(repository.streamResultCache) {
                val cached = repository.streamResultCache[cacheKey]
                if (cached != null) {
                    // A fresh hit is emitted with counts 1/1 and final set to true, including its
                    // cached subtitles. Returning inside `synchronized` releases the lock.
                    if (repository.isStreamCacheFresh(cached)) {
                        callbackFlow.trySend(ProgressiveStreamResult(
                            cached.result.streams.withCachedTelegramSources(cachedTelegramSources),
                            cached.result.subtitles,
                            1,
                            1,
                            true
                        ))
                        callbackFlow.close()
                        return
                    }
                    staleCached = cached
                }
            }
            if (staleCached == null) {
                // The disk is consulted only on a memory miss, and accepts entries up to the stale
                // grace window.
                staleCached = repository.loadPersistedStreamResult(profileId, cacheKey, repository.streamResultCacheDiskStaleGraceMs)
            }
            val persistentCached = staleCached
            if (persistentCached != null) {
                synchronized(repository.streamResultCache) {
                    // Copies the disk entry into memory so the next call finds it there.
                    repository.streamResultCache[cacheKey] = persistentCached
                }
                // Sent with its freshness as the final flag: a stale entry appears immediately as
                // non-final, and the fetch below then replaces it.
                callbackFlow.trySend(ProgressiveStreamResult(
                    persistentCached.result.streams.withCachedTelegramSources(cachedTelegramSources),
                    persistentCached.result.subtitles,
                    1,
                    1,
                    repository.isStreamCacheFresh(persistentCached)
                ))
                if (repository.isStreamCacheFresh(persistentCached)) {
                    callbackFlow.close()
                    return
                }
            }
        }

        val workingAddons = repository.prioritizeStreamingAddons(streamingAddons)
        // Gives up on fetching only when there is nothing to query: no working addons and no live
        // Telegram source. With zero addons but deferred Telegram, `plannedAddons` is 1 and the
        // Telegram branch runs.
        if (workingAddons.isEmpty() && !telegramDeferred) {
            Log.e(repository.TAG, "[StreamFetch][Movie] no enabled streaming addons imdbId=$imdbId")
            AppLogger.breadcrumb("Sources", "movie_no_stream_addons", "warning")
            if (!forceRefresh) {
                // Any cached entry is accepted here regardless of age, since no fresh data can be
                // fetched.
                val cached = synchronized(repository.streamResultCache) {
                    repository.streamResultCache[cacheKey]
                }
                if (cached != null) {
                    callbackFlow.trySend(ProgressiveStreamResult(
                        cached.result.streams.withCachedTelegramSources(cachedTelegramSources),
                        cached.result.subtitles,
                        1,
                        1,
                        true
                    ))
                    callbackFlow.close()
                    return
                }
                // Called without the stale-grace argument used at the earlier disk lookup.
                repository.loadPersistedStreamResult(profileId, cacheKey)?.let { persisted ->
                    synchronized(repository.streamResultCache) {
                        repository.streamResultCache[cacheKey] = persisted
                    }
                    callbackFlow.trySend(ProgressiveStreamResult(
                        persisted.result.streams.withCachedTelegramSources(cachedTelegramSources),
                        persisted.result.subtitles,
                        1,
                        1,
                        true
                    ))
                    callbackFlow.close()
                    return
                }
            }
            // Last resort: only the cached Telegram sources, with 0/0 progress and the final flag
            // set.
            callbackFlow.trySend(ProgressiveStreamResult(cachedTelegramSources, emptyList(), 0, 0, true))
            callbackFlow.close()
            return
        }

        // Guards `collected`, `completedAddons` and `partialResults`, which launched coroutines
        // update concurrently; `sendProgress` is only called while holding it.
        val mutex = Mutex()
        val collected = mutableListOf<StreamSource>()
        collected.addAll(cachedTelegramSources)
        var completedAddons = 0
        // Set when the Telegram results are incomplete, so the final result is not cached.
        var partialResults = false
        // Example: three addons plus live Telegram gives 4, so the final emission happens when the
        // fourth source reports.
        val plannedAddons = workingAddons.size + if (telegramDeferred) 1 else 0

        // Emits the current deduplicated streams; the final emission is cached and closes the channel.
        suspend fun sendProgress() {
            // Keeps only trimmed non-blank URLs that are not magnet links, then drops duplicates
            // by provider-scoped identity. The whole list is recomputed on each call.
            val uniqueStreams = collected
                .filter { source ->
                    source.url?.trim().orEmpty().let { url -> url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true) }
                }
                .distinctBy { providerScopedStreamIdentity(it) }
            val displayStreams = repository.applyQualityRegexFilters(uniqueStreams)
            // Only the final emission is cached and persisted, with empty subtitles. It is skipped
            // when Telegram results were incomplete, so a partial list is never served as a fresh
            // cache hit.
            if (completedAddons == plannedAddons) {
                val now = System.currentTimeMillis()
                val result = StreamResult(displayStreams, emptyList())
                if (!partialResults) {
                    synchronized(repository.streamResultCache) {
                        repository.streamResultCache[cacheKey] = StreamRepository.CachedStreamResult(result, now)
                    }
                    repository.persistStreamResult(profileId, cacheKey, StreamRepository.CachedStreamResult(result, now))
                }
                if (displayStreams.isEmpty()) {
                    AppLogger.breadcrumb("Sources", "movie_sources_final_empty total_addons=$plannedAddons", "warning")
                }
            }
            val progress = ProgressiveStreamResult(
                displayStreams,
                emptyList(),
                completedAddons,
                plannedAddons,
                completedAddons == plannedAddons
            )
            callbackFlow.trySend(progress)
            if (progress.isFinal) {
                callbackFlow.close()
            }
        }

        if (sequential) {
            // Sequential mode stops at the first addon that yields playable streams.
            for (addon in workingAddons) {
                val addonStreams = try {
                    // Each addon gets 3.5 seconds here. A timeout yields an empty list and moves
                    // on to the next addon. The concurrent path below has no timeout.
                    withTimeoutOrNull(3500L) {
                        repository.getAddonStreams(addon, imdbId, nativeType)
                    } ?: emptyList()
                } catch (e: Exception) {
                    // Cancellation is rethrown so that cancelling the scope still stops the run
                    // instead of being logged as an addon failure.
                    if (e is CancellationException) throw e
                    Log.e(repository.TAG, "[StreamFetch][Movie] stremio addon ${addon.id} failed", e)
                    emptyList()
                }
                val playable = addonStreams.filter { source ->
                    source.url?.trim().orEmpty().let { url -> url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true) }
                }
                if (playable.isNotEmpty()) {
                    val filtered = repository.applyQualityRegexFilters(playable)
                    // Streams removed entirely by the quality filters count as an empty addon, and
                    // the loop continues.
                    if (filtered.isNotEmpty()) {
                        mutex.withLock {
                            collected.addAll(filtered)
                            // Jumping the counter to `plannedAddons` forces `sendProgress` to
                            // treat this as the final emission, which caches the result and closes
                            // the channel.
                            completedAddons = plannedAddons
                            sendProgress()
                        }
                        // Returns from `invoke`, so the remaining addons and the Telegram search
                        // are never queried.
                        return
                    }
                }
                // An addon with nothing usable still advances the count and sends a non-final
                // progress update. If it is the last planned source, that update becomes the final
                // one.
                mutex.withLock {
                    completedAddons++
                    sendProgress()
                }
            }

            if (telegramDeferred) {
                val telegramStreams = try {
                    val resolution: TelegramResolution? = withTimeoutOrNull(3500L) {
                        repository.telegramSourceResolver.resolve(
                            title = title,
                            year = year,
                            imdbId = imdbId
                        )
                    }
                    // A timeout (null) or an incomplete resolution marks the run partial, which
                    // prevents the final result from being cached.
                    if (resolution == null || !resolution.complete) {
                        mutex.withLock {
                            partialResults = true
                        }
                    }
                    resolution?.streams ?: emptyList()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(repository.TAG, "[StreamFetch][Movie] telegram resolve failed", e)
                    mutex.withLock {
                        partialResults = true
                    }
                    emptyList()
                }
                val playable = telegramStreams.filter { source ->
                    source.url?.trim().orEmpty().let { url -> url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true) }
                }
                if (playable.isEmpty()) {
                    mutex.withLock {
                        completedAddons++
                        sendProgress()
                    }
                } else {
                    val filtered = repository.applyQualityRegexFilters(playable)
                    mutex.withLock {
                        collected.addAll(filtered)
                        // Telegram is the last source in sequential mode, so any streams here
                        // finish the run.
                        completedAddons = plannedAddons
                        sendProgress()
                    }
                }
            }
            // Keeps the sequential run from falling through into the concurrent launches below.
            return
        }

        for (addon in workingAddons) {
            // One coroutine per addon in the caller's scope. Completion order decides emission
            // order, and whichever finishes last triggers the final emission.
            scope.launch {
                val addonStreams = try {
                    repository.getAddonStreams(addon, imdbId, nativeType)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(repository.TAG, "[StreamFetch][Movie] stremio addon ${addon.id} failed", e)
                    emptyList()
                }
                val playable = addonStreams.filter { source ->
                    source.url?.trim().orEmpty().let { url -> url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true) }
                }
                // Empty or failed addons still increment the counter, so the final emission is
                // reached even when every source fails.
                val filtered = if (playable.isNotEmpty()) repository.applyQualityRegexFilters(playable) else emptyList()
                mutex.withLock {
                    collected.addAll(filtered)
                    completedAddons++
                    sendProgress()
                }
            }
        }

        if (telegramDeferred) {
            scope.launch {
                val telegramStreams = try {
                    // No timeout in this mode, so the final emission waits as long as this resolve
                    // takes.
                    val resolution: TelegramResolution? = repository.telegramSourceResolver.resolve(
                        title = title,
                        year = year,
                        imdbId = imdbId
                    )
                    if (resolution == null || !resolution.complete) {
                        mutex.withLock {
                            partialResults = true
                        }
                    }
                    resolution?.streams ?: emptyList()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(repository.TAG, "[StreamFetch][Movie] telegram resolve failed", e)
                    mutex.withLock {
                        partialResults = true
                    }
                    emptyList()
                }
                val playable = telegramStreams.filter { source ->
                    source.url?.trim().orEmpty().let { url -> url.isNotBlank() && !url.startsWith("magnet:", ignoreCase = true) }
                }
                val filtered = if (playable.isNotEmpty()) repository.applyQualityRegexFilters(playable) else emptyList()
                mutex.withLock {
                    collected.addAll(filtered)
                    completedAddons++
                    sendProgress()
                }
            }
        }
    }
}
