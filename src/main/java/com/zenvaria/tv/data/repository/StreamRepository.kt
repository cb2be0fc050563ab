package com.zenvaria.tv.data.repository

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.api.StreamApi
import com.zenvaria.tv.data.api.StremioManifest
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.api.StremioStream
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.AddonCatalogExtra
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.RuntimeKind
import com.zenvaria.tv.data.model.StreamBehaviorHints
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URI
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Finds something to play: the installed Stremio-protocol addons of the active profile (install,
 * refresh, remove, order), their streams for a movie or an episode (reported progressively,
 * cached in memory and on disk), Telegram and IPTV VOD sources beside them, and the last steps
 * before playback (hubcloud pages, pre-warming, subtitles).
 *
 * Members the first commit's extension files and workers read are public here; the timeouts are
 * instance values because those files read them through an instance.
 */
@Singleton
class StreamRepository @Inject constructor(
    @ApplicationContext val context: Context,
    val streamApi: StreamApi,
    val okHttpClient: OkHttpClient,
    val profileManager: ProfileManager,
    val iptvRepository: IptvRepository,
    val httpLocalScraperRuntime: HttpLocalScraperRuntime,
    val telegramSourceResolver: TelegramRepository,
    val streamIntegrationRepository: StreamIntegrationRepository,
    val animeMapper: AnimeMapper
) {
    /** A finished search and when it finished. */
    data class CachedStreamResult(val result: StreamResult, val at: Long)

    val TAG = "StreamRepository"
    val EPISODE_STREAM_CACHE_TYPE = "episode"
    val NATIVE_ANIME_ID_LOOKUP_TIMEOUT_MS = 6_000L
    val ANIME_ID_LOOKUP_TIMEOUT_MS = 2_500L
    val ADDON_EXTENDED_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 30_000L
    val ADDON_NATIVE_ANIME_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 20_000L
    val ADDON_AGGREGATOR_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 15_000L
    val ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS = 10_000L

    /** An in-memory result younger than this is served without asking the addons. */
    val streamResultCacheTtlMs = 30 * 60_000L

    /** A persisted result up to this old is still shown while a refresh runs. */
    val streamResultCacheDiskStaleGraceMs = 24 * 60 * 60_000L

    /** Addons built into the app; refresh leaves them alone. None ship with this build. */
    val defaultAddons: List<Addon>? = emptyList()

    val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val streamResultCache: MutableMap<String, CachedStreamResult> = LinkedHashMap()
    val resolvedStreamCache: MutableMap<String, StreamSource> = ConcurrentHashMap()
    val streamAddonsCache: MutableMap<String, List<Addon>> = HashMap()
    var cachedStreamAddonsFingerprint: String? = null

    private val gson = Gson()
    private val manifests = ConcurrentHashMap<String, StremioManifest>()
    private val addonHealth = ConcurrentHashMap<String, AddonHealth>()
    @Volatile private var addonHealthLoaded = false
    @Volatile private var installedOrder: List<String> = emptyList()

    // ----- Installed addons -----

    private fun installedAddonsKey(profileId: String) = stringPreferencesKey("installed_addons_$profileId")
    private fun manifestsKey(profileId: String) = stringPreferencesKey("addon_manifests_$profileId")
    private val addonHealthKey = stringPreferencesKey("addon_health")

    /** The installed addons of the active profile, in the user's order. */
    fun getInstalledAddons(): Flow<List<Addon>> = context.streamDataStore.data.map { prefs ->
        val profileId = profileManager.getProfileIdSync()
        readManifests(prefs[manifestsKey(profileId)])
        parseAddons(prefs[installedAddonsKey(profileId)]).also { list -> installedOrder = list.map { it.id } }
    }.distinctUntilChanged()

    /** Enabled installed addons, the ones a source search asks. */
    suspend fun installedAddonsForSourceResolution(): List<Addon> =
        getInstalledAddons().first().filter { it.isEnabled && it.isInstalled }

    /**
     * Rewrites the installed list through [transform]. Addons in [excludeSessionIds] leave the
     * session too: their manifest, health and rate-limit state are dropped.
     */
    suspend fun updateAddons(
        excludeSessionIds: Set<String> = emptySet(),
        transform: (List<Addon>) -> List<Addon>
    ) {
        val profileId = profileManager.getProfileIdSync()
        context.streamDataStore.edit { prefs ->
            val updated = transform(parseAddons(prefs[installedAddonsKey(profileId)]))
            prefs[installedAddonsKey(profileId)] = gson.toJson(updated)
            excludeSessionIds.forEach { manifests.remove(it) }
            prefs[manifestsKey(profileId)] = gson.toJson(manifests.filterKeys { id -> updated.any { it.id == id } })
        }
        excludeSessionIds.forEach { addonHealth.remove(it) }
        AddonRateLimitTracker.clear(excludeSessionIds)
        synchronized(streamAddonsCache) {
            streamAddonsCache.clear()
            cachedStreamAddonsFingerprint = null
        }
    }

    private fun parseAddons(json: String?): List<Addon> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching { gson.fromJson<List<Addon>>(json, object : TypeToken<List<Addon>>() {}.type) }
            .getOrNull().orEmpty()
    }

    private fun readManifests(json: String?) {
        if (json.isNullOrBlank()) return
        runCatching {
            gson.fromJson<Map<String, StremioManifest>>(json, object : TypeToken<Map<String, StremioManifest>>() {}.type)
        }.getOrNull()?.forEach { (id, manifest) -> manifests.putIfAbsent(id, manifest) }
    }

    /**
     * Accepts what a user types for an addon: `stremio://` links, a base URL or a manifest URL.
     * Gives the manifest URL; throws IllegalArgumentException for anything that is not an
     * http(s) URL with a host.
     */
    fun normalizeAddonInputUrl(url: String): String {
        var value = url.trim()
        if (value.startsWith("stremio://", ignoreCase = true)) value = "https://" + value.substring("stremio://".length)
        val uri = runCatching { URI(value) }.getOrNull()
        require(uri != null && (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) &&
            !uri.host.isNullOrBlank()) { "Not an addon URL: $url" }
        val path = uri.rawPath.orEmpty().trimEnd('/')
        val manifestPath = if (path.endsWith("/manifest.json")) path else "$path/manifest.json"
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        return "${uri.scheme.lowercase(Locale.US)}://${uri.rawAuthority}$manifestPath$query"
    }

    suspend fun resolveAddonInstallUrl(url: String): String = normalizeAddonInputUrl(url)

    /** `(base URL without /manifest.json, query or null)`. */
    fun getAddonBaseUrl(url: String): Pair<String, String?> {
        val query = url.substringAfter('?', "").takeIf { it.isNotEmpty() }
        val base = url.substringBefore('?').trimEnd('/').removeSuffix("/manifest.json").trimEnd('/')
        return base to query
    }

    /**
     * Reads the manifest at [url] and makes an installed, enabled Stremio addon of it. With
     * [deriveConfigureUrl], a configurable addon gets its `/configure` page.
     */
    suspend fun hydrateCustomAddon(url: String, name: String, deriveConfigureUrl: Boolean): Addon {
        val manifestUrl = normalizeAddonInputUrl(url)
        val manifest = streamApi.getAddonManifest(manifestUrl)
        require(manifest.id.isNotBlank()) { "Manifest without id: $manifestUrl" }
        val (baseUrl, query) = getAddonBaseUrl(manifestUrl)
        val configureUrl = if (deriveConfigureUrl && manifest.behaviorHints?.configurable == true) {
            "$baseUrl/configure" + query?.let { "?$it" }.orEmpty()
        } else null
        manifests[manifest.id] = manifest
        return Addon(
            id = manifest.id,
            name = manifest.name.ifBlank { name.ifBlank { manifest.id } },
            version = manifest.version.orEmpty(),
            description = manifest.description,
            logo = manifest.logo,
            url = manifestUrl,
            manifestId = manifest.id,
            configureUrl = configureUrl,
            isInstalled = true,
            isEnabled = true,
            runtimeKind = RuntimeKind.STREMIO,
            resources = manifest.resources.orEmpty().mapNotNull { resourceName(it) },
            types = manifest.types.orEmpty(),
            catalogs = manifest.catalogs.orEmpty().map { catalog ->
                AddonCatalog(catalog.type, catalog.id, catalog.name, catalog.extra?.map { AddonCatalogExtra(it.name, it.isRequired, it.options) })
            }
        )
    }

    /** Installs an addon made by [hydrateCustomAddon], replacing entries with its id or URL. */
    suspend fun installPreparedAddon(addon: Addon) {
        val replacedUrls = setOfNotNull(addon.url?.trim(), addon.url?.let { runCatching { normalizeAddonInputUrl(it) }.getOrNull() })
        @Suppress("UNCHECKED_CAST")
        updateAddons(transform = AddonPipelineDispatcher(addon, replacedUrls, 0) as (List<Addon>) -> List<Addon>)
        clearStreamCaches()
    }

    /** Reads the manifest at [url] and installs the addon. */
    suspend fun installAddonFromUrl(url: String): Addon {
        val addon = hydrateCustomAddon(resolveAddonInstallUrl(url), "", true)
        installPreparedAddon(addon)
        return addon
    }

    suspend fun refreshInstalledAddons(): AddonRefreshReport = refreshInstalledAddonsReport()

    suspend fun removeCustomAddonsByUrl(urls: List<String>): Boolean {
        val removed = removeCustomAddonsByUrlResult(urls)
        if (removed) clearStreamCaches()
        return removed
    }

    /**
     * The addon list shared from the cloud account replaces the installed list; entries the cloud
     * list lacks are dropped, local state of those kept is preserved by id.
     */
    suspend fun replaceSharedAddonsFromCloud(addons: List<Addon>) {
        val ids = addons.map { it.id }.toSet()
        updateAddons(excludeSessionIds = installedOrder.filter { it !in ids }.toSet()) { addons }
        clearStreamCaches()
    }

    /** The installed addon serving catalog [type]/[catalogId], [addonId] first when given. */
    suspend fun findInstalledAddonIdForCatalog(type: String, catalogId: String, addonId: String?): String? {
        val installed = getInstalledAddons().first().filter { it.isInstalled && it.isEnabled }
        if (addonId != null) installed.firstOrNull { it.id == addonId }?.let { return it.id }
        return installed.firstOrNull { addon ->
            addon.catalogs.any { it.type == type && it.id == catalogId }
        }?.id
    }

    private suspend fun clearStreamCaches() {
        synchronized(streamResultCache) { streamResultCache.clear() }
        resolvedStreamCache.clear()
        runCatching {
            val key = streamResultCacheBundleKey(profileManager.getProfileIdSync())
            context.streamDataStore.edit { it.remove(key) }
        }
    }

    // ----- Which addons a request asks, and in which order -----

    private fun resourceName(resource: JsonElement): String? = when {
        resource.isJsonPrimitive -> resource.asString
        resource.isJsonObject -> resource.asJsonObject.get("name")?.takeIf { it.isJsonPrimitive }?.asString
        else -> null
    }

    private fun resourceEntry(manifest: StremioManifest, resource: String): JsonElement? =
        manifest.resources.orEmpty().firstOrNull { resourceName(it) == resource }

    private fun stringList(element: JsonElement?, name: String): List<String>? =
        element?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { item -> item.takeIf { it.isJsonPrimitive }?.asString }

    /** The types an addon declares for [resource]: the resource's own list, else the manifest's. */
    private fun resourceTypes(addon: Addon, resource: String): List<String> {
        val manifest = manifests[addon.id] ?: return addon.types
        return stringList(resourceEntry(manifest, resource), "types") ?: manifest.types.orEmpty()
    }

    private fun resourceIdPrefixes(addon: Addon, resource: String): List<String> {
        val manifest = manifests[addon.id] ?: return emptyList()
        return stringList(resourceEntry(manifest, resource), "idPrefixes") ?: manifest.idPrefixes.orEmpty()
    }

    private fun hasResource(addon: Addon, resource: String): Boolean {
        val manifest = manifests[addon.id]
        return if (manifest != null) resourceEntry(manifest, resource) != null
        else addon.resources.isEmpty() || resource in addon.resources
    }

    /** Types under which an addon serves streams of episodes (all declared types but movie). */
    fun nativeContainerTypes(addon: Addon): List<String> =
        resourceTypes(addon, "stream").filterNot { it.equals("movie", true) }

    /** Whether the addon takes ids of [family] (e.g. "kitsu", "tmdb"), judged by its id prefixes. */
    fun addonSupportsIdFamily(addon: Addon, family: String): Boolean =
        resourceIdPrefixes(addon, "stream").any { it.startsWith(family, ignoreCase = true) }

    /**
     * Whether the addon declares the stream resource for [type] and an id prefix of [contentId].
     * What an addon leaves undeclared is not held against it.
     */
    fun addonSupportsStreamRequest(addon: Addon, type: String, contentId: String): Boolean =
        addonSupportsResource(addon, "stream", type, contentId)

    private fun addonSupportsResource(addon: Addon, resource: String, type: String, contentId: String?): Boolean {
        if (!hasResource(addon, resource)) return false
        val types = resourceTypes(addon, resource)
        if (types.isNotEmpty() && types.none { it.equals(type, true) }) return false
        val prefixes = resourceIdPrefixes(addon, resource)
        return contentId == null || prefixes.isEmpty() || prefixes.any { contentId.startsWith(it) }
    }

    /** The addons among [addons] that serve streams of [type] for [imdbId]; cached per addon set. */
    fun getStreamAddons(addons: List<Addon>, type: String, imdbId: String?): List<Addon> {
        val fingerprint = addons.joinToString(",") { "${it.id}@${it.version}:${it.isEnabled}" }
        val key = "$type|${imdbId?.substringBefore(':')?.take(2)}"
        synchronized(streamAddonsCache) {
            if (cachedStreamAddonsFingerprint != fingerprint) {
                streamAddonsCache.clear()
                cachedStreamAddonsFingerprint = fingerprint
            }
            streamAddonsCache[key]?.let { return it }
        }
        val result = addons.filter { it.isEnabled && addonSupportsResource(it, "stream", type, imdbId) }
        synchronized(streamAddonsCache) {
            if (cachedStreamAddonsFingerprint == fingerprint) streamAddonsCache[key] = result
        }
        return result
    }

    /**
     * The addons to ask for an episode: those serving series streams for the IMDb id, plus (for
     * anime or addon-native titles) those taking the anime or native type.
     */
    fun getEpisodeStreamAddons(
        installedAddons: List<Addon>,
        imdbId: String?,
        tmdbId: Int?,
        isAnime: Boolean,
        genreIds: List<Int>,
        originalLanguage: String?,
        nativeType: String?
    ): List<Addon> {
        val series = getStreamAddons(installedAddons, nativeType ?: "series", imdbId)
        val anime = if (isAnime || shouldTryNativeAnimeFallback(genreIds, originalLanguage, false)) {
            getStreamAddons(installedAddons, "anime", null)
        } else emptyList()
        val tmdb = if (tmdbId != null) {
            installedAddons.filter { it.isEnabled && addonSupportsIdFamily(it, "tmdb") }
        } else emptyList()
        return (series + anime + tmdb).distinctBy { it.id }
    }

    /** The user's order first; addons outside it by health, healthier first. */
    fun prioritizeStreamingAddons(addons: List<Addon>): List<Addon> =
        addons.sortedWith(AddonHealthThenComparator(AddonOrderComparator(installedOrder), this))

    /** Changes whenever the asked addons or the Telegram switch change, so old cache keys miss. */
    fun integrationCacheRevision(addons: List<Addon>): String {
        val telegram = telegramSourceResolver.isEnabled() &&
            streamIntegrationRepository.isIntegrationEnabled(com.zenvaria.tv.data.model.StreamIntegrationType.TELEGRAM)
        val signature = addons.joinToString(",") { "${it.id}@${it.version}" } + "|tg=$telegram"
        return Integer.toHexString(signature.hashCode())
    }

    // ----- Addon health -----

    private data class AddonHealth(val successes: Int, val failures: Int, val averageLatencyMs: Long)

    suspend fun ensureAddonHealthLoaded() {
        if (addonHealthLoaded) return
        val json = context.streamDataStore.data.first()[addonHealthKey]
        if (!json.isNullOrBlank()) {
            runCatching {
                gson.fromJson<Map<String, AddonHealth>>(json, object : TypeToken<Map<String, AddonHealth>>() {}.type)
            }.getOrNull()?.forEach { (id, health) -> addonHealth.putIfAbsent(id, health) }
        }
        addonHealthLoaded = true
    }

    fun recordAddonFetchOutcome(addonId: String, success: Boolean, latencyMs: Long) {
        addonHealth.compute(addonId) { _, old ->
            val base = old ?: AddonHealth(0, 0, latencyMs)
            AddonHealth(
                successes = base.successes + if (success) 1 else 0,
                failures = base.failures + if (success) 0 else 1,
                averageLatencyMs = (base.averageLatencyMs * 3 + latencyMs) / 4
            )
        }
        val snapshot = gson.toJson(HashMap(addonHealth))
        repositoryScope.launch { runCatching { context.streamDataStore.edit { it[addonHealthKey] = snapshot } } }
    }

    /**
     * Share of recent fetches that found streams (0..1, 0.5 when unknown), less up to 0.2 for
     * slow answers.
     */
    fun getAddonHealthBias(addonId: String): Double {
        val health = addonHealth[addonId] ?: return 0.5
        val rate = (health.successes + 1).toDouble() / (health.successes + health.failures + 2)
        return rate - (health.averageLatencyMs.coerceIn(0, 20_000) / 100_000.0)
    }

    // ----- Stream results cache -----

    fun streamCacheKey(
        profileId: String,
        cacheType: String,
        imdbId: String?,
        season: Int? = null,
        episode: Int? = null,
        animeQueryOverride: String? = null,
        addonRevision: String = ""
    ): String = listOf(profileId, cacheType, imdbId.orEmpty(), season ?: "", episode ?: "",
        animeQueryOverride.orEmpty(), addonRevision).joinToString(":")

    fun isStreamCacheFresh(cached: CachedStreamResult): Boolean =
        System.currentTimeMillis() - cached.at in 0 until streamResultCacheTtlMs

    fun streamResultCacheBundleKey(profileId: String): Preferences.Key<String> =
        stringPreferencesKey("stream_results_$profileId")

    suspend fun loadPersistedStreamResult(
        profileId: String,
        cacheKey: String,
        maxStaleMs: Long = streamResultCacheTtlMs
    ): CachedStreamResult? {
        val json = runCatching { context.streamDataStore.data.first()[streamResultCacheBundleKey(profileId)] }
            .getOrNull() ?: return null
        val entry = readBundle(json)[cacheKey] ?: return null
        return entry.takeIf { System.currentTimeMillis() - it.at in 0..maxStaleMs }
    }

    /** Keeps the newest [MAX_PERSISTED_RESULTS] results of the profile. */
    suspend fun persistStreamResult(profileId: String, cacheKey: String, cached: CachedStreamResult) {
        runCatching {
            context.streamDataStore.edit { prefs ->
                val key = streamResultCacheBundleKey(profileId)
                val bundle = readBundle(prefs[key])
                bundle.remove(cacheKey)
                bundle[cacheKey] = cached
                while (bundle.size > MAX_PERSISTED_RESULTS) bundle.remove(bundle.keys.first())
                prefs[key] = gson.toJson(bundle)
            }
        }.onFailure { Log.w(TAG, "persistStreamResult failed: ${toShortLogMessage(it)}") }
    }

    private fun readBundle(json: String?): LinkedHashMap<String, CachedStreamResult> {
        if (json.isNullOrBlank()) return LinkedHashMap()
        return runCatching {
            gson.fromJson<LinkedHashMap<String, CachedStreamResult>>(
                json, object : TypeToken<LinkedHashMap<String, CachedStreamResult>>() {}.type
            )
        }.getOrNull() ?: LinkedHashMap()
    }

    // ----- Fetching streams -----

    /**
     * Streams of a movie, reported as the addons answer (see
     * ResolveMovieStreamsProgressiveWorkerJob). Collecting stops the search when cancelled.
     */
    fun resolveMovieStreamsProgressive(
        imdbId: String,
        title: String,
        year: Int?,
        nativeType: String? = null,
        sequential: Boolean = false,
        forceRefresh: Boolean = false
    ): Flow<ProgressiveStreamResult> = movieStreamsFlow(imdbId, title, year, nativeType, sequential, forceRefresh)

    private fun movieStreamsFlow(
        imdbId: String,
        title: String,
        year: Int?,
        nativeType: String?,
        sequential: Boolean,
        forceRefresh: Boolean
    ): Flow<ProgressiveStreamResult> = callbackFlow {
        val worker = ResolveMovieStreamsProgressiveWorkerJob(
            this@StreamRepository, nativeType, imdbId, sequential, title, forceRefresh, year, this
        )
        val workerJob = repositoryScope.async { worker(this) }
        awaitClose { StreamThunkDispatcher(workerJob, 1).invoke() }
    }

    /** Streams of an episode, reported as the addons answer (see ResolveEpisodeWorkerJob). */
    fun resolveEpisodeStreamsProgressive(
        imdbId: String?,
        season: Int,
        episode: Int,
        title: String,
        tmdbId: Int? = null,
        tvdbId: Int? = null,
        genreIds: List<Int>? = null,
        originalLanguage: String? = null,
        airDate: String? = null,
        nativeType: String? = null,
        animeQueryOverride: String? = null,
        sequential: Boolean = false,
        forceRefresh: Boolean = false
    ): Flow<ProgressiveStreamResult> = episodeStreamsFlow(
        imdbId, season, episode, title, tmdbId, tvdbId, genreIds, originalLanguage, airDate, nativeType,
        animeQueryOverride, sequential, forceRefresh
    )

    private fun episodeStreamsFlow(
        imdbId: String?, season: Int, episode: Int, title: String, tmdbId: Int?, tvdbId: Int?,
        genreIds: List<Int>?, originalLanguage: String?, airDate: String?, nativeType: String?,
        animeQueryOverride: String?, sequential: Boolean, forceRefresh: Boolean
    ): Flow<ProgressiveStreamResult> = callbackFlow {
        resolveEpisodeStreamsProgressive(
            this@StreamRepository, tmdbId, genreIds, originalLanguage, imdbId, nativeType, season, episode,
            animeQueryOverride, sequential, title, forceRefresh, tvdbId, airDate
        )
    }

    /** Streams of a movie (or an addon-native title of [nativeType]) from one addon. */
    suspend fun getAddonStreams(addon: Addon, imdbId: String, nativeType: String?): List<StreamSource> {
        val url = addon.url ?: return emptyList()
        if (AddonRateLimitTracker.isCoolingDown(addon.id)) return emptyList()
        val (baseUrl, query) = getAddonBaseUrl(url)
        val type = nativeType ?: "movie"
        val requestUrl = "$baseUrl/stream/${type.encodePathSegment()}/${imdbId.encodePathSegment()}.json" +
            query?.let { "?$it" }.orEmpty()
        val startedAt = System.currentTimeMillis()
        return try {
            val response = withTimeoutOrNull(ADDON_SINGLE_STREAM_REQUEST_TIMEOUT_MS) { streamApi.getAddonStreams(requestUrl) }
            val sources = processStreams(response?.streams ?: emptyList(), addon)
            recordAddonFetchOutcome(addon.id, sources.isNotEmpty(), System.currentTimeMillis() - startedAt)
            sources
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            if (AddonRateLimitTracker.isRateLimitError(e)) AddonRateLimitTracker.recordRateLimit(addon.id)
            recordAddonFetchOutcome(addon.id, false, System.currentTimeMillis() - startedAt)
            throw e
        }
    }

    /** Streams of one episode from one addon, trying its id fallbacks (see EpisodeStreamsFetcher). */
    suspend fun fetchAddonStreams(
        addon: Addon,
        imdbId: String?,
        season: Int,
        episode: Int,
        tmdbId: Int?,
        tvdbId: Int?,
        genreIds: List<Int>,
        originalLanguage: String?,
        title: String?,
        animeQueryOverride: String?,
        airDate: String?,
        nativeType: String?
    ): List<StreamSource>? {
        if (imdbId.isNullOrBlank() && !httpLocalScraperRuntime.canHandle(addon)) return emptyList()
        if (AddonRateLimitTracker.isCoolingDown(addon.id)) return emptyList()
        val nativeAnimeAddonHint = resourceTypes(addon, "stream").any { it.equals("anime", true) } ||
            addonSupportsIdFamily(addon, "kitsu")
        // An addon-native title (nativeType set) is the addon's own catalog entry, which only that
        // addon serves, so its requests get the extended timeout.
        return coroutineScope {
            fetchEpisodeStreamsFromAddon(
                this, addon, imdbId.orEmpty(), season, episode, tmdbId, title.orEmpty(), System.currentTimeMillis(),
                genreIds, originalLanguage, nativeAnimeAddonHint, animeQueryOverride, nativeType, airDate, tvdbId,
                extendedTimeout = nativeType != null
            )
        }
    }

    /** The addon's meta of [imdbId] under [type], or null. */
    suspend fun fetchAddonMetaPreview(addon: Addon, type: String, imdbId: String): StremioMetaPreview? {
        val url = addon.url ?: return null
        val (baseUrl, query) = getAddonBaseUrl(url)
        val metaUrl = "$baseUrl/meta/${type.encodePathSegment()}/${imdbId.encodePathSegment()}.json" +
            query?.let { "?$it" }.orEmpty()
        return try {
            streamApi.getAddonMeta(metaUrl).meta
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            null
        }
    }

    /**
     * The id addons of the kitsu family take for an anime episode, "kitsu:<anime id>:<episode>".
     * Kitsu maps a first season by its TVDB id; otherwise the title is searched, with the season
     * for a later one (Kitsu lists each season as its own anime). Null when Kitsu has no match.
     */
    suspend fun resolveAnimeSearchQuery(
        tmdbId: Int?,
        tvdbId: Int?,
        title: String?,
        imdbId: String?,
        season: Int,
        episode: Int
    ): String? = withContext(Dispatchers.IO) {
        val base = Constants.KITSU_BASE_URL.toHttpUrl()
        val mapped = tvdbId?.takeIf { season == 1 }?.let {
            kitsuJson(base.newBuilder("mappings")!!.addQueryParameter("filter[externalSite]", "thetvdb/series")
                .addQueryParameter("filter[externalId]", it.toString()).addQueryParameter("include", "item").build())
                ?.getAsJsonArray("included")?.firstOrNull()
        }
        val found = mapped ?: title?.takeIf { it.isNotBlank() }?.let {
            kitsuJson(base.newBuilder("anime")!!.addQueryParameter("filter[text]", if (season > 1) "$it season $season" else it)
                .addQueryParameter("page[limit]", "1").build())?.getAsJsonArray("data")?.firstOrNull()
        }
        found?.asJsonObject?.get("id")?.asString?.let { "kitsu:$it:$episode" }
    }

    /** A Kitsu answer, or null when it fails or can't be reached. */
    private fun kitsuJson(url: HttpUrl): JsonObject? = try {
        okHttpClient.newCall(Request.Builder().url(url).header("Accept", "application/vnd.api+json").build()).execute().use {
            if (it.isSuccessful) JsonParser.parseString(it.body!!.string()).asJsonObject else null
        }
    } catch (e: java.io.IOException) {
        null
    }

    /** Turns an addon's answer into sources: playable URLs only, named after the addon. */
    suspend fun processStreams(streams: List<StremioStream>, addon: Addon): List<StreamSource> =
        streams.mapNotNull { stream ->
            val url = stream.url?.takeIf { it.isNotBlank() } ?: stream.externalUrl?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            val hints = stream.behaviorHints
            val headers = stream.headers.orEmpty() + hints?.headers.orEmpty() + hints?.proxyHeaders?.request.orEmpty()
            StreamSource(
                name = stream.name?.takeIf { it.isNotBlank() } ?: addon.name,
                title = stream.title ?: stream.description,
                url = url,
                infoHash = stream.infoHash,
                fileIdx = stream.fileIdx,
                addonId = addon.id,
                addonName = addon.name,
                behaviorHints = StreamBehaviorHints(
                    notWebReady = hints?.notWebReady,
                    bingeGroup = hints?.bingeGroup,
                    filename = hints?.filename,
                    videoSize = hints?.videoSize,
                    headers = headers.takeIf { it.isNotEmpty() }
                ),
                subtitles = stream.subtitles.orEmpty().map { subtitle ->
                    Subtitle(id = subtitle.id ?: subtitle.url, url = subtitle.url, lang = subtitle.lang.orEmpty(), provider = addon.name)
                }
            )
        }

    /**
     * Drops streams matching an enabled quality filter of the settings (a regex over the stream's
     * name and title), when the filter names this device or none.
     */
    fun applyQualityRegexFilters(streams: List<StreamSource>): List<StreamSource> {
        val json = qualityFilterPrefs.getString("filters_${profileManager.getProfileIdSync()}", null) ?: return streams
        val patterns = runCatching {
            gson.fromJson<List<QualityFilterConfig>>(json, object : TypeToken<List<QualityFilterConfig>>() {}.type)
        }.getOrNull().orEmpty()
            .filter { it.enabled && it.regexPattern.isNotBlank() && (it.deviceName.isBlank() || it.deviceName == Build.MODEL) }
            .mapNotNull { runCatching { Regex(it.regexPattern, RegexOption.IGNORE_CASE) }.getOrNull() }
        if (patterns.isEmpty()) return streams
        return streams.filterNot { stream ->
            val text = "${stream.name}\n${stream.title.orEmpty()}"
            patterns.any { it.containsMatchIn(text) }
        }
    }

    private val qualityFilterPrefs by lazy { context.getSharedPreferences("stream_quality_filters", Context.MODE_PRIVATE) }

    fun toShortLogMessage(error: Throwable): String =
        "${error.javaClass.simpleName}: ${error.message?.take(160).orEmpty()}"

    // ----- Subtitles -----

    /**
     * Subtitles of the selected title from every installed addon serving subtitles. Addons not
     * done by [softDeadlineMs] are reported through [onPendingAddons] and left out.
     */
    suspend fun fetchSubtitlesForSelectedStream(
        mediaType: MediaType,
        imdbId: String,
        season: Int?,
        episode: Int?,
        videoHash: String?,
        softDeadlineMs: Long,
        onPendingAddons: (List<String>) -> Unit
    ): List<Subtitle> = subtitlesFromAddons(mediaType, imdbId, season, episode, videoHash, softDeadlineMs, onPendingAddons)

    private suspend fun subtitlesFromAddons(
        mediaType: MediaType, imdbId: String, season: Int?, episode: Int?, videoHash: String?,
        softDeadlineMs: Long, onPendingAddons: (List<String>) -> Unit
    ): List<Subtitle> = coroutineScope {
        val type = if (mediaType == MediaType.TV) "series" else "movie"
        val contentId = if (mediaType == MediaType.TV && season != null && episode != null) "$imdbId:$season:$episode" else imdbId
        val addons = installedAddonsForSourceResolution().filter {
            hasResource(it, "subtitles") && it.resources.isNotEmpty() && addonSupportsResource(it, "subtitles", type, contentId)
        }
        val pending = ConcurrentHashMap.newKeySet<String>().apply { addAll(addons.map { it.name }) }
        val jobs = addons.map { addon ->
            async {
                val (baseUrl, query) = getAddonBaseUrl(addon.url.orEmpty())
                val extra = videoHash?.let { "/videoHash=$it" }.orEmpty()
                val url = "$baseUrl/subtitles/$type/${contentId.encodePathSegment()}$extra.json" + query?.let { "?$it" }.orEmpty()
                val response = try {
                    streamApi.getAddonSubtitles(url)
                } catch (e: Exception) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    null
                }
                pending.remove(addon.name)
                response?.subtitles.orEmpty().map { subtitle ->
                    Subtitle(
                        id = subtitle.id ?: subtitle.url,
                        url = subtitle.url,
                        lang = subtitle.lang.orEmpty(),
                        label = subtitle.lang,
                        provider = addon.name
                    )
                }
            }
        }
        val done = withTimeoutOrNull(softDeadlineMs.coerceAtLeast(0)) { jobs.awaitAll() }
        if (done != null) return@coroutineScope done.flatten()
        onPendingAddons(pending.toList())
        jobs.filter { it.isCompleted }.flatMap { it.await() }.also { jobs.forEach { job -> job.cancel() } }
    }

    // ----- Before playback -----

    /** The stream to hand to the player: hubcloud pages become their direct link (cached). */
    suspend fun resolveStreamForPlayback(stream: StreamSource): StreamSource? {
        val url = stream.url?.trim().orEmpty()
        if (!isHubCloudPageUrl(url)) return stream
        resolvedStreamCache[url]?.let { return it }
        val direct = withContext(Dispatchers.IO) { resolveHubCloudChain(url) } ?: return null
        return stream.copy(url = direct).also { resolvedStreamCache[url] = it }
    }

    /** Plain http(s) media links; pages that must be resolved first are not warmed. */
    fun canPrewarmWithoutSideEffects(stream: StreamSource): Boolean {
        val url = stream.url?.trim().orEmpty()
        return (url.startsWith("http://", true) || url.startsWith("https://", true)) && !isHubCloudPageUrl(url)
    }

    /**
     * Resolves the stream for playback and, with [allowNetworkWarmup], asks for its first byte so
     * connection and redirects are ready when the player opens it.
     */
    suspend fun prewarmStreamForPlayback(stream: StreamSource, allowNetworkWarmup: Boolean): StreamSource {
        val resolved = resolveStreamForPlayback(stream) ?: error("Stream could not be resolved")
        if (allowNetworkWarmup) {
            withContext(Dispatchers.IO) {
                val request = Request.Builder().url(resolved.url.orEmpty()).header("Range", "bytes=0-0").build()
                warmupClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw AddonHttpException(response.code, request.url.toString())
                }
            }
        }
        return resolved
    }

    suspend fun prewarmStreamsForPlayback(
        streams: List<StreamSource>,
        limit: Int,
        allowNetworkWarmup: Boolean
    ): List<Result<StreamSource>> = prewarmStreamsForPlaybackLimited(streams, limit, allowNetworkWarmup)

    private val warmupClient: OkHttpClient by lazy {
        okHttpClient.newBuilder().callTimeout(8, TimeUnit.SECONDS).build()
    }

    fun httpGetStringOrNull(url: String, referer: String? = null): String? = runCatching {
        val builder = Request.Builder().url(url).header("User-Agent", OkHttpProvider.userAgentOr("Mozilla/5.0"))
        referer?.let { builder.header("Referer", it) }
        okHttpClient.newCall(builder.build()).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }
    }.getOrNull()

    fun htmlUnescape(value: String): String = value
        .replace("&quot;", "\"").replace("&#39;", "'").replace("&#039;", "'")
        .replace("&lt;", "<").replace("&gt;", ">").replace("&#x2F;", "/").replace("&#47;", "/")
        .replace("&amp;", "&")

    /** A link to a media file if there is one, else the first link. */
    fun pickHubCloudDirectLink(links: List<String>): String? =
        links.firstOrNull { link ->
            val path = link.substringBefore('?').lowercase(Locale.US)
            path.endsWith(".mkv") || path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".avi")
        } ?: links.firstOrNull()

    private companion object {
        const val MAX_PERSISTED_RESULTS = 50
    }
}
