/*
 * Loads sports events from the catalogs of the given addons and turns one event into playable
 * stream links. `load` starts one coroutine per addon and catalog pair, pages through each catalog
 * with at most three fetches at once, merges events by key and hands the caller a growing snapshot
 * after every page. Fully fetched catalogs are kept for two minutes in a bounded in-memory cache
 * that all calls on this instance share under `mutex`. `resolve` finds the enabled, installed
 * addon whose installation matches the event, asks it for streams and keeps only http(s) links.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StreamApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.mergeSportsAddonEvent
import com.zenvaria.tv.data.model.sportsAddonInstallation
import com.zenvaria.tv.data.model.sportsAddonUrl
import com.zenvaria.tv.data.model.sportsEventCatalogs
import com.zenvaria.tv.data.model.toSportsAddonEvent

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class SportsAddonRepository @Inject constructor(
    private val streams: StreamRepository,
    private val api: StreamApi
) {
    /**
     * The events of one catalog, with the wall-clock millis at which they were fetched.
     */
    private data class Cached(
        val at: Long,
        val events: List<SportsAddonEvent>
    )

    fun getInstalledAddons(): Flow<List<Addon>> = streams.getInstalledAddons()
    /**
     * Shared by every `load` call on this instance, so at most three catalogs are fetched at a
     * time in total.
     */
    private val permits = Semaphore(3)
    private val mutex = Mutex()
    /**
     * Insertion-ordered, so the first key is the oldest inserted entry, which eviction removes
     * first.
     */
    private val cache = LinkedHashMap<String, Cached>()

    // `publish` is invoked on the caller's context.
    suspend fun load(
        addons: List<Addon>,
        publish: suspend (List<SportsAddonEvent>) -> Unit
    ): List<SportsAddonEvent> {
        /**
         * Dropping the Job means `publish` runs on the caller's dispatcher but stays a child of
         * the launched coroutine, so it is cancelled together with that work.
         */
        val publishContext = coroutineContext.minusKey(Job)
        return withContext(Dispatchers.Default) {
            // Written by coroutines running in parallel on `Dispatchers.Default`, so every write
            // and snapshot happens under `publishMutex`.
            val results = LinkedHashMap<String, SportsAddonEvent>()
            val publishMutex = Mutex()

            // Copies the values before switching context, so `publish` receives a stable list;
            // callers hold `publishMutex`.
            suspend fun publishSnapshot() {
                val snapshot = results.values.toList()
                withContext(publishContext) { publish(snapshot) }
            }

            addons
                .flatMap { a -> sportsEventCatalogs(a).map { a to it } }
                .map { (addon, catalog) ->
                    launch {
                        val installation = sportsAddonInstallation(addon)
                        // The addon version is part of the key, so entries from an older version
                        // are never reused.
                        val key = "$installation|${addon.version}|${catalog.type}|${catalog.id}"
                        val now = System.currentTimeMillis()
                        val cached = mutex.withLock {
                            // An entry is reused only while it is younger than 120 s. For example,
                            // an entry stored at 1_000 is stale at 121_000. A negative age, from a
                            // clock moved back, also counts as stale.
                            cache[key]?.takeIf { now - it.at in 0L until 120_000L }
                        }
                        // On a cache hit no permit or network call is used. On a miss one permit
                        // is held for all pages.
                        val catalogEvents = cached?.events ?: permits.withPermit {
                            val catalogMap = LinkedHashMap<String, SportsAddonEvent>()
                            val seenTransport = HashSet<String>()
                            var catalogOk = true

                            // Without a declared "skip" extra, the loop below runs only once.
                            val useSkip = catalog.extra.orEmpty().any { it.name == "skip" }
                            var skip = 0
                            var page = 0
                            while (page < 50) {
                                val effectiveSkip = if (useSkip) skip else null
                                val url = sportsAddonUrl(addon, "catalog", catalog.type, catalog.id, effectiveSkip)
                                    ?: break
                                // Cancellation is rethrown so it is not swallowed. Any other
                                // error, or an 8 s timeout, becomes null.
                                val response = try {
                                    withTimeoutOrNull(8_000L) {
                                        api.getAddonCatalog(url)
                                    }
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    null
                                }

                                // After a failed page the events gathered so far are still used,
                                // but the catalog is not cached.
                                if (response == null) {
                                    catalogOk = false
                                    break
                                }

                                val pageMetas = response.metas ?: response.items ?: emptyList()
                                if (pageMetas.isEmpty()) break

                                // Stop once a page brings no ids that were not seen before.
                                val newTransportIds = pageMetas.mapNotNull { it.id }.count { seenTransport.add(it) }
                                // Stops an addon that ignores `skip` from returning the same page
                                // up to 50 times.
                                if (newTransportIds == 0) break

                                // When `mergeSportsAddonEvent` returns null, the newer event
                                // replaces the stored one.
                                pageMetas.mapNotNull {
                                    it.toSportsAddonEvent(addon, catalog, now, installation)
                                }.forEach { event ->
                                    catalogMap[event.key] = catalogMap[event.key]?.let { mergeSportsAddonEvent(it, event) ?: event } ?: event
                                }

                                // The whole catalog map is merged again after each page, so the
                                // caller sees results grow page by page.
                                publishMutex.withLock {
                                    catalogMap.values.forEach { event ->
                                        results[event.key] = results[event.key]?.let { mergeSportsAddonEvent(it, event) ?: event } ?: event
                                    }
                                    publishSnapshot()
                                }

                                page++
                                if (!useSkip) break
                                // With pages of 100 items, the requests use skip 0, 100, 200 and
                                // so on.
                                skip += pageMetas.size
                            }

                            val finalEvents = catalogMap.values.toList()
                            mutex.withLock {
                                if (catalogOk) cache[key] = Cached(now, finalEvents)
                                // Trims the cache to 100 entries after each insert.
                                while (cache.size > 100) {
                                    cache.remove(cache.keys.first())
                                }
                            }
                            finalEvents
                        }

                        // Runs after both cache hits and fresh fetches. After a fresh fetch it
                        // merges events that were already published and publishes once more.
                        publishMutex.withLock {
                            catalogEvents.forEach { event ->
                                results[event.key] = results[event.key]?.let { mergeSportsAddonEvent(it, event) ?: event } ?: event
                            }
                            publishSnapshot()
                        }
                    }
                }
                .joinAll()

            // Read only after `joinAll`, when no writer is left.
            results.values.toList()
        }
    }

    suspend fun resolve(event: SportsAddonEvent): List<SportsAddonStream> {
        return withContext(Dispatchers.IO) {
            // Match the addon by its installation id.
            val addon = getInstalledAddons()
                .first()
                .firstOrNull { it.isEnabled && it.isInstalled && sportsAddonInstallation(it) == event.installation }
                ?: return@withContext emptyList()
            val targetUrl = sportsAddonUrl(addon, "stream", event.type, event.eventId) ?: return@withContext emptyList()
            // Unlike `load`, a timeout or API error here is thrown to the caller.
            val response = withTimeout(15_000) { api.getAddonStreams(targetUrl) }
            response.streams.orEmpty().mapNotNull { stream ->
                val resolvedUrl = when {
                    !stream.url.isNullOrBlank() -> stream.url
                    !stream.externalUrl.isNullOrBlank() -> stream.externalUrl
                    !stream.ytId.isNullOrBlank() -> "https://www.youtube.com/watch?v=${stream.ytId}"
                    else -> null
                } ?: return@mapNotNull null
                // Links that are not http or https are dropped.
                if (!resolvedUrl.startsWith("https://") && !resolvedUrl.startsWith("http://")) return@mapNotNull null
                // True whenever the link came from `externalUrl` or `ytId` rather than `url`.
                val isYoutube = stream.url.isNullOrBlank() &&
                    (!stream.externalUrl.isNullOrBlank() || !stream.ytId.isNullOrBlank())
                // Header maps are joined in order, so on duplicate keys the behavior-hint proxy
                // request headers win. The title is kept only when it is not blank and differs
                // from the name.
                SportsAddonStream(
                    name = stream.name ?: stream.title ?: addon.name,
                    url = resolvedUrl,
                    headers = stream.headers.orEmpty() +
                        stream.behaviorHints?.headers.orEmpty() +
                        stream.behaviorHints?.proxyHeaders?.request.orEmpty(),
                    isYouTube = isYoutube,
                    title = stream.title?.takeIf { it.isNotBlank() && it != stream.name }
                )
            }.let(::playbackSportsSources)
        }
    }
}
