package com.zenvaria.tv.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvDrmInfo
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.sportsEventIdentity
import com.zenvaria.tv.ui.screens.tv.live.GroupCount
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The user's IPTV sources and what they hold: playlists (M3U with an XMLTV guide, or an Xtream
 * account), Stalker portals, the live channels and their guide, the provider VOD and series
 * lists, and the profile's lists over them (favourite channels and groups, hidden groups and
 * their order, Stalker categories left out of search). Sources and lists are kept in
 * SharedPreferences; fetched channels, guide and VOD lists are cached under filesDir.
 */
class IptvRepository(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val stalkerApi: StalkerApi,
) {
    private val gson = Gson()
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val loadMutex = Mutex()
    private val _config = MutableStateFlow(readConfig())
    private val _snapshot = MutableStateFlow<IptvSnapshot?>(null)

    /** Guide of the last load, per guide key (lowercased XMLTV channel id), sorted by start. */
    @Volatile private var guide: Map<String, List<IptvProgram>> = emptyMap()
    /** Channel id → guide key, for the channels of the last load that have a guide. */
    @Volatile private var guideKeys: Map<String, String> = emptyMap()
    private val seriesInfoCache = HashMap<String, Map<Int, List<XtreamEpisode>>>()
    private val stalkerSessions = HashMap<String, StalkerApi.StalkerSession>()

    val config: StateFlow<IptvConfig> = _config.asStateFlow()
    val snapshot: StateFlow<IptvSnapshot?> = _snapshot.asStateFlow()

    fun observeConfig(): StateFlow<IptvConfig> = config

    // ---------------------------------------------------------------- sources

    /**
     * Makes [m3uUrl] (with its guide [epgUrl]) the first playlist, replacing the one saved this
     * way before; a blank address removes it.
     */
    suspend fun saveConfig(m3uUrl: String, epgUrl: String) {
        val others = _config.value.playlists.filter { it.id != PRIMARY_PLAYLIST_ID }
        val primary = if (m3uUrl.isBlank()) {
            emptyList()
        } else {
            listOf(
                IptvPlaylistEntry(
                    id = PRIMARY_PLAYLIST_ID,
                    name = _config.value.playlists.firstOrNull { it.id == PRIMARY_PLAYLIST_ID }?.name ?: "IPTV",
                    m3uUrl = m3uUrl.trim(),
                    epgUrl = epgUrl.trim(),
                )
            )
        }
        savePlaylists(primary + others)
    }

    /** Stores the playlists in the given order; the next load reads them anew. */
    suspend fun savePlaylists(playlists: List<IptvPlaylistEntry>) {
        withContext(Dispatchers.IO) {
            prefs.edit().putString(KEY_PLAYLISTS, gson.toJson(playlists.filter { it.m3uUrl.isNotBlank() })).commit()
            _config.value = readConfig()
            invalidateCache()
        }
    }

    /** Stores the Stalker portals (MAC addresses normalised); the next load reads them anew. */
    suspend fun saveStalkerPortals(portals: List<StalkerPortalEntry>) {
        withContext(Dispatchers.IO) {
            val cleaned = portals.mapNotNull { portal ->
                val mac = StalkerPortalSupport.normalizeMac(portal.macAddress) ?: return@mapNotNull null
                if (portal.portalUrl.isBlank()) null else portal.copy(macAddress = mac, portalUrl = portal.portalUrl.trim())
            }
            prefs.edit().putString(KEY_STALKER_PORTALS, gson.toJson(cleaned)).commit()
            _config.value = readConfig()
            invalidateCache()
        }
    }

    private fun readConfig(): IptvConfig = IptvConfig(
        playlists = readList(KEY_PLAYLISTS, object : TypeToken<List<IptvPlaylistEntry>>() {}),
        stalkerPortals = readList(KEY_STALKER_PORTALS, object : TypeToken<List<StalkerPortalEntry>>() {}),
    )

    // ---------------------------------------------------------------- snapshot

    /**
     * Loads the channels and guide of the enabled sources.
     *
     * - [forceRefresh]: fetch the sources even when the snapshot in memory is fresh.
     * - [profileOnly]: load the channels and the profile's lists only; the guide stays as last
     *   loaded (a quick reload after sign-in or a profile switch).
     * - [allowNetwork]: when false nothing is fetched; channels and guide come from the disk cache.
     * - [cacheOnly]: true returns the cached snapshot (memory, else disk) even when stale; null or
     *   false fetch when the snapshot is stale or [forceRefresh] is set.
     *
     * A source that fails is left out and the others still load.
     */
    suspend fun loadSnapshot(
        forceRefresh: Boolean = false,
        profileOnly: Boolean = false,
        allowNetwork: Boolean = true,
        cacheOnly: Boolean? = null,
    ): IptvSnapshot = loadMutex.withLock {
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            val config = _config.value
            val current = _snapshot.value
            val fresh = current != null && now - current.loadedAtMs < SNAPSHOT_TTL_MS
            when {
                cacheOnly == true || !allowNetwork -> current?.let(::withProfileLists) ?: loadFromDisk(now)
                current != null && fresh && !forceRefresh -> withProfileLists(current)
                else -> loadFromNetwork(now, loadGuide = !profileOnly || guide.isEmpty())
            }.also {
                // Sources saved while this load ran dropped the cache: what was read under the
                // old ones is not kept as fresh.
                if (_config.value == config) _snapshot.value = it
            }
        }
    }

    /** Drops what is held in memory, so the next load reads the sources again. */
    fun invalidateCache() {
        _snapshot.value = null
        synchronized(seriesInfoCache) { seriesInfoCache.clear() }
        synchronized(stalkerSessions) { stalkerSessions.clear() }
    }

    /** Deletes every cached channel list, guide and VOD list (and, with [clearMemory], memory too). */
    suspend fun purgeAllIptvSourceCaches(clearMemory: Boolean) {
        withContext(Dispatchers.IO) {
            cacheDir().deleteRecursively()
            vodCacheDir().deleteRecursively()
            if (clearMemory) {
                invalidateCache()
                guide = emptyMap()
                guideKeys = emptyMap()
            }
        }
    }

    private suspend fun loadFromNetwork(now: Long, loadGuide: Boolean): IptvSnapshot {
        val config = _config.value
        val channels = ArrayList<IptvChannel>()
        val guideUrls = LinkedHashSet<String>()
        var failure: Exception? = null
        for (entry in config.playlists.filter { it.enabled && it.importLiveTv != false }) {
            try {
                val loaded = loadPlaylist(entry)
                channels += loaded.first
                guideUrls += loaded.second
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[IPTV] playlist ${entry.id} failed: ${e.message}")
                failure = failure ?: e
            }
        }
        for (portal in config.stalkerPortals.filter { it.enabled && it.importLiveTv }) {
            try {
                channels += loadStalkerChannels(portal)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[IPTV] portal ${portal.id} failed: ${e.message}")
                failure = failure ?: e
            }
        }
        // No source gave a channel: the first refusal is the load's error.
        if (channels.isEmpty()) failure?.let { throw it }
        if (loadGuide) {
            val programmes = HashMap<String, MutableList<IptvProgram>>()
            val displayNames = HashMap<String, String>()
            for (url in guideUrls) {
                try {
                    readGuide(url, now, programmes, displayNames)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    System.err.println("[IPTV] guide failed: ${e.message}")
                }
            }
            guide = programmes.mapValues { (_, list) -> list.sortedBy { it.startUtcMillis }.distinctBy { it.startUtcMillis } }
            guideKeys = matchGuideKeys(channels, guide.keys, displayNames)
            writeCache(FILE_GUIDE, gson.toJson(GuideCache(guide, guideKeys)))
        }
        writeCache(FILE_CHANNELS, gson.toJson(channels))
        return withProfileLists(IptvSnapshot(channels = channels, nowNext = nowNextFor(channels, now, cancelCheck()), loadedAtMs = now))
    }

    private suspend fun loadFromDisk(now: Long): IptvSnapshot {
        val channels: List<IptvChannel> = readCache(FILE_CHANNELS)
            ?.let { gson.fromJson<List<IptvChannel>>(it, object : TypeToken<List<IptvChannel>>() {}.type) }
            .orEmpty()
        readCache(FILE_GUIDE)?.let { gson.fromJson(it, GuideCache::class.java) }?.let {
            guide = it.programmes.orEmpty()
            guideKeys = it.keys.orEmpty()
        }
        // Stamped as old, so the next ordinary load fetches.
        return withProfileLists(IptvSnapshot(channels = channels, nowNext = nowNextFor(channels, now, cancelCheck()), loadedAtMs = 0L))
    }

    /** Whether the load running in this coroutine was cancelled (checked between channels). */
    private suspend fun cancelCheck(): () -> Boolean = ContextThunkDispatcher(coroutineContext, 1).asCheck()

    private fun withProfileLists(snapshot: IptvSnapshot): IptvSnapshot = snapshot.copy(
        favoriteChannels = favoriteChannels(),
        favoriteGroups = favoriteGroups(),
        hiddenGroups = hiddenGroups(),
        groupOrder = orderedGroupKeys(snapshot.channels),
    )

    /** A playlist's channels and the guide addresses that go with it. */
    private fun loadPlaylist(entry: IptvPlaylistEntry): Pair<List<IptvChannel>, List<String>> {
        val declaredGuides = (listOf(entry.epgUrl) + entry.epgUrls).map { it.trim() }.filter { it.isHttpUrl() }
        val account = xtreamAccountOf(entry.m3uUrl)
        if (account != null) {
            val channels = loadXtreamChannels(entry.id, account)
            return channels to (declaredGuides + account.url("xmltv.php")).distinct()
        }
        val playlist = IptvPlaylistParser.parse(fetchText(entry.m3uUrl))
        val channels = playlist.entries.map { e ->
            IptvChannel(
                id = StalkerPortalSupport.channelId(entry.id, shortHash(e.url + "\n" + e.name)),
                name = e.name,
                streamUrl = e.url,
                group = e.group,
                logo = e.attributes["tvg-logo"]?.takeIf { it.isNotBlank() },
                epgId = e.attributes["tvg-id"]?.takeIf { it.isNotBlank() },
                tvgName = e.attributes["tvg-name"]?.takeIf { it.isNotBlank() },
                language = e.attributes["tvg-language"]?.takeIf { it.isNotBlank() },
                providerChannelNumber = e.attributes["tvg-chno"]?.takeIf { it.isNotBlank() },
                requestHeaders = e.headers.takeIf { it.isNotEmpty() },
                drmInfo = e.drmScheme?.let { IptvDrmInfo(it, e.drmLicense) },
            )
        }
        val guides = if (declaredGuides.isNotEmpty()) declaredGuides else playlist.epgUrls.filter { it.isHttpUrl() }
        return channels to guides
    }

    // ---------------------------------------------------------------- Xtream

    internal data class XtreamAccount(val server: String, val username: String, val password: String) {
        fun url(script: String, vararg params: Pair<String, String>): String {
            val builder = "$server/$script".toHttpUrlOrNull()!!.newBuilder()
                .addQueryParameter("username", username)
                .addQueryParameter("password", password)
            params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
            return builder.build().toString()
        }

        fun streamUrl(kind: String, id: String, extension: String) = "$server/$kind/$username/$password/$id.$extension"
    }

    /** An entry of an Xtream VOD list, as the provider lists it. */
    data class XtreamVodStream(
        val streamId: String,
        val name: String,
        val categoryId: String?,
        val tmdb: String?,
        val year: String?,
        val containerExtension: String?,
    )

    internal data class XtreamEpisode(val id: String, val season: Int, val episode: Int, val title: String, val extension: String)

    private fun loadXtreamChannels(playlistId: String, account: XtreamAccount): List<IptvChannel> {
        checkXtreamAuth(account)
        val categories = fetchJson(account.url("player_api.php", "action" to "get_live_categories"))
            .asArrayOrEmpty().associate { it.string("category_id").orEmpty() to it.string("category_name").orEmpty() }
        return fetchJson(account.url("player_api.php", "action" to "get_live_streams")).asArrayOrEmpty().mapNotNull { s ->
            val streamId = s.string("stream_id") ?: return@mapNotNull null
            IptvChannel(
                id = StalkerPortalSupport.channelId(playlistId, "live:$streamId"),
                name = s.string("name").orEmpty(),
                streamUrl = account.streamUrl("live", streamId, "ts"),
                group = categories[s.string("category_id")].orEmpty(),
                logo = s.string("stream_icon")?.takeIf { it.isNotBlank() },
                epgId = s.string("epg_channel_id")?.takeIf { it.isNotBlank() },
                providerChannelNumber = s.string("num")?.takeIf { it.isNotBlank() },
                catchupDays = if (s.string("tv_archive") == "1") s.string("tv_archive_duration")?.toIntOrNull() ?: 0 else 0,
            )
        }
    }

    private fun checkXtreamAuth(account: XtreamAccount) {
        val info = fetchJson(account.url("player_api.php")).asJsonObjectOrNull()?.getAsJsonObject("user_info")
        if (info?.string("auth") != "1") throw IOException("Xtream account refused")
    }

    // ---------------------------------------------------------------- Stalker

    private suspend fun stalkerSession(portal: StalkerPortalEntry, renew: Boolean = false): StalkerApi.StalkerSession {
        if (!renew) synchronized(stalkerSessions) { stalkerSessions[portal.id] }?.let { return it }
        val session = stalkerApi.handshake(portal.portalUrl, portal.macAddress)
        synchronized(stalkerSessions) { stalkerSessions[portal.id] = session }
        return session
    }

    /**
     * A portal's live channels, grouped by its genres. Their stream address is the portal's
     * command ("ffrt http://…"); [resolvePlaybackTarget] turns it into a link to play.
     */
    private suspend fun loadStalkerChannels(portal: StalkerPortalEntry): List<IptvChannel> {
        val session = stalkerSession(portal, renew = true)
        val genres = stalkerApi.getGenres(session).associate { it.id to it.title }
        return stalkerApi.getChannels(session).map { ch ->
            IptvChannel(
                id = StalkerPortalSupport.channelId(portal.id, STALKER_LIVE_PREFIX + ch.id),
                name = ch.name,
                streamUrl = ch.cmd,
                group = genres[ch.genreId].orEmpty(),
                logo = ch.logo,
                providerChannelNumber = ch.number?.toString(),
            )
        }
    }

    /** The VOD ([StalkerCatalogKind.MOVIES]) or series categories of a portal. */
    suspend fun stalkerCategories(portalId: String, kind: StalkerCatalogKind): List<StalkerApi.StalkerCategory> {
        val portal = _config.value.stalkerPortals.firstOrNull { it.id == portalId } ?: return emptyList()
        return stalkerApi.getCategories(stalkerSession(portal), kind.stalkerType())
    }

    /** Category keys (PlaylistGroupKey.build(portalId, categoryId)) left out of VOD search. */
    fun hiddenStalkerCategories(kind: StalkerCatalogKind): Set<String> =
        readList(hiddenCategoriesKey(kind), object : TypeToken<List<String>>() {}).toSet()

    suspend fun setStalkerCategoriesHidden(kind: StalkerCatalogKind, portalId: String, categoryIds: Collection<String>, hidden: Boolean) {
        updateStringList(hiddenCategoriesKey(kind)) { current ->
            val keys = categoryIds.map { PlaylistGroupKey.build(portalId, it) }
            if (hidden) (current + keys).distinct() else current.filterNot(HiddenSetPredicate(HashSet(keys), 1).asTest())
        }
    }

    suspend fun toggleStalkerCategoryHidden(kind: StalkerCatalogKind, portalId: String, categoryId: String) {
        val hidden = PlaylistGroupKey.build(portalId, categoryId) in hiddenStalkerCategories(kind)
        setStalkerCategoriesHidden(kind, portalId, listOf(categoryId), !hidden)
    }

    private fun hiddenCategoriesKey(kind: StalkerCatalogKind) = KEY_HIDDEN_STALKER_CATEGORIES + kind.name

    private fun StalkerCatalogKind.stalkerType() = if (this == StalkerCatalogKind.MOVIES) "vod" else "series"

    /** Portal movies matching a title, from the categories not left out of search. */
    private suspend fun stalkerMovieSources(
        title: String,
        year: Int?,
        tmdbId: Int?,
        originalTitle: String?,
        enabledProviderIds: Set<String>?,
    ): List<StreamSource> {
        val hidden = hiddenStalkerCategories(StalkerCatalogKind.MOVIES)
        val found = ArrayList<StreamSource>()
        for (portal in _config.value.stalkerPortals.filter { it.enabled && it.importVod }) {
            if (enabledProviderIds != null && portal.id !in enabledProviderIds) continue
            try {
                val session = stalkerSession(portal)
                for (category in stalkerApi.getCategories(session, "vod")) {
                    if (PlaylistGroupKey.build(portal.id, category.id) in hidden) continue
                    var page = 1
                    while (page <= MAX_STALKER_PAGES) {
                        val result = stalkerApi.getOrderedList(session, "vod", category.id, page)
                        for (item in result.items) {
                            val name = item.string("name").orEmpty()
                            if (!vodMatches(name, item.string("year"), item.string("tmdb_id"), title, originalTitle, year, tmdbId)) continue
                            val url = stalkerApi.createLink(session, "vod", item.string("cmd").orEmpty()) ?: continue
                            found += StreamSource(
                                name = portal.name, title = name, url = url,
                                quality = QUALITY_REGEX.find(name)?.value?.uppercase(),
                                source = "iptv_vod", addonId = "iptv:" + portal.id, addonName = portal.name,
                            )
                        }
                        if (result.maxPageItems <= 0 || page * result.maxPageItems >= result.totalItems) break
                        page++
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[IPTV] portal VOD ${portal.id} failed: ${e.message}")
            }
        }
        return found
    }

    // ---------------------------------------------------------------- playback

    /**
     * What to open for a channel: its own address, or for a portal channel a fresh link asked of
     * the portal (a new session when [requiresNewUrl]).
     */
    suspend fun resolvePlaybackTarget(channel: IptvChannel, requiresNewUrl: Boolean = false): IptvPlaybackTarget {
        val localId = channel.id.substringAfter(StalkerPortalSupport.CHANNEL_ID_SEPARATOR, "")
        val portal = _config.value.stalkerPortals
            .firstOrNull { it.id == StalkerPortalSupport.playlistIdFromChannelId(channel.id) }
        val url = if (portal != null && localId.startsWith(STALKER_LIVE_PREFIX)) {
            val session = stalkerSession(portal, renew = requiresNewUrl)
            stalkerApi.createLink(session, "itv", channel.streamUrl) ?: throw IOException("portal gave no link")
        } else {
            channel.streamUrl
        }
        val path = url.substringBefore('?').lowercase()
        return IptvPlaybackTarget(url, isHls = path.endsWith(".m3u8"), mimeType = if (path.endsWith(".ts")) "video/mp2t" else null)
    }

    // ---------------------------------------------------------------- guide

    private suspend fun readGuide(
        url: String,
        now: Long,
        into: MutableMap<String, MutableList<IptvProgram>>,
        displayNames: MutableMap<String, String>,
    ) {
        val from = now - GUIDE_PAST_MS
        val to = now + GUIDE_AHEAD_MS
        execute(url).use { response ->
            val isCancelled = ContextThunkDispatcher(coroutineContext, 0).asCheck()
            val parsed = XmltvParser.parse(response.body!!.byteStream(), isCancelled) { it.endUtcMillis > from && it.startUtcMillis < to }
            parsed.channels.forEach { (id, names) ->
                names.forEach { name -> displayNames.putIfAbsent(normalizeName(name), id.lowercase()) }
            }
            parsed.programmes.forEach { p ->
                into.getOrPut(p.channelId.lowercase()) { ArrayList() } +=
                    IptvProgram(p.title, p.startUtcMillis, p.endUtcMillis, p.description, p.category)
            }
        }
    }

    /** A channel takes the guide of its tvg-id, else of the guide channel whose name matches its own. */
    private fun matchGuideKeys(channels: List<IptvChannel>, keys: Set<String>, names: Map<String, String>): Map<String, String> {
        val result = HashMap<String, String>()
        for (channel in channels) {
            val byId = channel.epgId?.lowercase()?.takeIf { it in keys }
            val byName = byId ?: listOfNotNull(channel.tvgName, channel.name)
                .firstNotNullOfOrNull { names[normalizeName(it)] }?.takeIf { it in keys }
            if (byName != null) result[channel.id] = byName
        }
        return result
    }

    private fun nowNextFor(channels: List<IptvChannel>, now: Long, isCancelled: () -> Boolean): Map<String, IptvNowNext> {
        val result = LinkedHashMap<String, IptvNowNext>()
        for (channel in channels) {
            if (isCancelled()) throw CancellationException("snapshot load cancelled")
            val programmes = guide[guideKeys[channel.id] ?: continue] ?: continue
            result[channel.id] = nowNext(programmes, now)
        }
        return result
    }

    /** The guide of the given channels around now (the live-TV guide grid). */
    fun indexedGuideWindow(ids: Set<String>, start: Long, end: Long): Map<String, IptvNowNext> {
        val result = LinkedHashMap<String, IptvNowNext>()
        val now = System.currentTimeMillis()
        for (id in ids) {
            val programmes = guide[guideKeys[id] ?: continue] ?: continue
            result[id] = nowNext(programmes.filter { it.endUtcMillis > start && it.startUtcMillis < end }, now)
        }
        return result
    }

    // ---------------------------------------------------------------- channel store (live TV)

    private fun storedChannels(): List<IptvChannel> = _snapshot.value?.channels.orEmpty()

    /** Whether channels are loaded for the live-TV lookups below. */
    fun pagedChannelsReady(): Boolean = _snapshot.value != null

    /** Channels in a group ("playlistId::group" key or bare group name), or all for null. */
    fun pagedChannelCount(group: String?): Int = storedChannels().count { channel ->
        group == null || channel.group == group ||
            PlaylistGroupKey.build(StalkerPortalSupport.playlistIdFromChannelId(channel.id), channel.group.ifBlank { UNGROUPED }) == group
    }

    /** Channels per playlist group (its "playlistId::group" key), groups in the user's order. */
    fun pagedPlaylistGroupCounts(): List<GroupCount> {
        val counts = storedChannels()
            .groupingBy { PlaylistGroupKey.build(StalkerPortalSupport.playlistIdFromChannelId(it.id), it.group.ifBlank { UNGROUPED }) }
            .eachCount()
        return orderedGroupKeys(storedChannels()).mapNotNull { key -> counts[key]?.let { GroupCount(key, it) } }
    }

    /** When the loaded channels were fetched; it changes with every load. */
    fun pagedChannelStoreUpdatedAtMs(): Long = _snapshot.value?.loadedAtMs ?: 0L

    /** The channels with these ids, in the order of [ids]; unknown ids are skipped. */
    fun pagedChannelsByIds(ids: Collection<String>): List<IptvChannel> {
        val byId = storedChannels().associateBy { it.id }
        return ids.mapNotNull { byId[it] }
    }

    /** Channels sharing a guide id or tvg-name (the sources of one programme). */
    fun pagedChannelVariants(key: String?): List<IptvChannel> {
        if (key.isNullOrBlank()) return emptyList()
        return storedChannels().filter { it.epgId.equals(key, ignoreCase = true) || it.tvgName.equals(key, ignoreCase = true) }
    }

    /** Channels whose name contains [query] (accents and case ignored), names starting with it first. */
    fun pagedSearchChannels(query: String, limit: Int): List<IptvChannel> {
        val wanted = normalizeName(query)
        if (wanted.isEmpty()) return emptyList()
        return storedChannels()
            .map { it to normalizeName(it.name) }
            .filter { (_, name) -> name.contains(wanted) }
            .sortedBy { (_, name) -> if (name.startsWith(wanted)) 0 else 1 }
            .take(limit)
            .map { it.first }
    }

    /** Ids of the loaded channels that have a programme between [start] and [end]. */
    fun cachedGuideChannelIds(start: Long, end: Long): Set<String> =
        guideKeys.filterValues { key -> guide[key].orEmpty().any { it.endUtcMillis > start && it.startUtcMillis < end } }.keys

    /** Calls [visitor] with id, name and group of each loaded channel (of one playlist, or all for null). */
    fun visitStoredChannelLabels(playlistId: String?, visitor: (String, String, String) -> Unit) {
        for (channel in storedChannels()) {
            if (playlistId == null || StalkerPortalSupport.playlistIdFromChannelId(channel.id) == playlistId) {
                visitor(channel.id, channel.name, channel.group)
            }
        }
    }

    /** Calls [visitor] with each programme of the given channels between [start] and [end]. */
    fun visitCachedGuideWindow(ids: Set<String>, start: Long, end: Long, visitor: (String, IptvProgram) -> Unit) {
        for (id in ids) {
            val programmes = guide[guideKeys[id] ?: continue] ?: continue
            programmes.filter { it.endUtcMillis > start && it.startUtcMillis < end }.forEach { visitor(id, it) }
        }
    }

    /**
     * Catch-up addresses of a past programme, best first: for an Xtream channel the provider's
     * timeshift path and script; none for other sources.
     */
    fun getCatchupUrlCandidates(channel: IptvChannel, program: IptvProgram): List<String> {
        val match = XTREAM_LIVE_REGEX.matchEntire(channel.streamUrl) ?: return emptyList()
        val (server, user, pass, streamId) = match.destructured
        val minutes = ((program.endUtcMillis - program.startUtcMillis) / 60_000L).coerceAtLeast(1)
        val start = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(program.startUtcMillis))
        return listOf(
            "$server/timeshift/$user/$pass/$minutes/$start/$streamId.ts",
            "$server/streaming/timeshift.php?username=$user&password=$pass&stream=$streamId&start=$start&duration=$minutes",
        )
    }

    // ---------------------------------------------------------------- favourites

    fun favoriteChannels(): List<String> = readList(KEY_FAVORITE_CHANNELS, object : TypeToken<List<String>>() {})
    fun favoriteGroups(): List<String> = readList(KEY_FAVORITE_GROUPS, object : TypeToken<List<String>>() {})

    /** Adds the channel to the end of the favourites, or takes it out; returns the new list. */
    suspend fun toggleFavoriteChannel(channelId: String): List<String> =
        toggleInList(KEY_FAVORITE_CHANNELS, channelId)

    /** Same for a playlist group (its key, PlaylistGroupKey.build(playlistId, group)). */
    suspend fun toggleFavoriteGroup(groupKey: String): List<String> =
        toggleInList(KEY_FAVORITE_GROUPS, groupKey)

    private suspend fun toggleInList(key: String, value: String): List<String> = withContext(Dispatchers.IO) {
        val list = readList(key, object : TypeToken<List<String>>() {}).toMutableList()
        if (!list.remove(value)) list += value
        prefs.edit().putString(key, gson.toJson(list)).commit()
        refreshProfileLists()
        list
    }

    // ---------------------------------------------------------------- hidden groups and order

    fun hiddenGroups(): Set<String> = readList(KEY_HIDDEN_GROUPS, object : TypeToken<List<String>>() {}).toSet()

    /** Hides (or shows) the given groups of one playlist. */
    suspend fun setGroupsHidden(playlistId: String, groups: Collection<String>, hidden: Boolean) {
        updateStringList(KEY_HIDDEN_GROUPS) { current ->
            val keys = groups.map { PlaylistGroupKey.build(playlistId, it) }
            if (hidden) (current + keys).distinct() else current.filterNot(HiddenSetPredicate(HashSet(keys), 0).asTest())
        }
    }

    /** Group keys locked behind the profile PIN in live TV; their channels are left out of its lists. */
    fun lockedGroups(): Set<String> = readList(KEY_LOCKED_GROUPS, object : TypeToken<List<String>>() {}).toSet()

    suspend fun setGroupLocked(groupKey: String, locked: Boolean) {
        updateStringList(KEY_LOCKED_GROUPS) { current -> if (locked) (current + groupKey).distinct() else current - groupKey }
    }

    suspend fun toggleGroupHidden(playlistId: String, group: String) {
        val key = PlaylistGroupKey.build(playlistId, group)
        setGroupsHidden(playlistId, listOf(group), key !in hiddenGroups())
    }

    /**
     * The live groups of a playlist in the user's order: groups saved in an order first, the rest
     * as the playlist lists them.
     */
    fun orderedGroups(playlistId: String): List<String> = orderedGroups(playlistId, null)

    private fun orderedGroups(playlistId: String, channels: List<IptvChannel>?): List<String> {
        val listed = (channels ?: _snapshot.value?.channels ?: readCache(FILE_CHANNELS)
            ?.let { gson.fromJson<List<IptvChannel>>(it, object : TypeToken<List<IptvChannel>>() {}.type) }.orEmpty())
            .filter { StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }
            .map { it.group.ifBlank { UNGROUPED } }
            .distinct()
        val saved = savedGroupOrder()
            .filter { it.isGroupKeyOf(playlistId) }
            .map { PlaylistGroupKey(it).groupName }
            .filter { it in listed }
        return saved + (listed - saved.toSet())
    }

    /** Moves a group one place up ([delta] -1) or down (+1) in its playlist's order. */
    suspend fun moveGroup(playlistId: String, group: String, delta: Int) {
        val order = orderedGroups(playlistId).toMutableList()
        val from = order.indexOf(group)
        val to = from + delta
        if (from < 0 || to !in order.indices) return
        order.add(to, order.removeAt(from))
        updateStringList(KEY_GROUP_ORDER) { current ->
            current.filterNot { it.isGroupKeyOf(playlistId) } + order.map { PlaylistGroupKey.build(playlistId, it) }
        }
    }

    /** Forgets the saved order of a playlist's groups; they follow the playlist again. */
    suspend fun resetGroupOrder(playlistId: String) {
        @Suppress("UNCHECKED_CAST")
        updateStringList(KEY_GROUP_ORDER) { current ->
            current.filterNot(KeyedDispatcher(playlistId, 0) as (String) -> Boolean)
        }
    }

    private fun String.isGroupKeyOf(playlistId: String) = `IptvRepository$resetGroupOrder$2`.matchesGroup(playlistId, this)

    private fun savedGroupOrder(): List<String> = readList(KEY_GROUP_ORDER, object : TypeToken<List<String>>() {})

    /** Group keys of all playlists, each playlist's groups in the user's order, playlists in source order. */
    private fun orderedGroupKeys(channels: List<IptvChannel>): List<String> =
        channels.map { StalkerPortalSupport.playlistIdFromChannelId(it.id) }.distinct().flatMap { pid ->
            orderedGroups(pid, channels).map { PlaylistGroupKey.build(pid, it) }
        }

    private suspend fun updateStringList(key: String, change: (List<String>) -> List<String>) {
        withContext(Dispatchers.IO) {
            val updated = change(readList(key, object : TypeToken<List<String>>() {}))
            prefs.edit().putString(key, gson.toJson(updated)).commit()
            refreshProfileLists()
        }
    }

    private fun refreshProfileLists() {
        _snapshot.value?.let { _snapshot.value = withProfileLists(it) }
    }

    // ---------------------------------------------------------------- VOD

    /**
     * Provider movies matching a title: same TMDB id, or (when either side has no TMDB id) the
     * same normalised title, from [title] or [originalTitle], within a year of [year] when both
     * years are known.
     */
    suspend fun findMovieVodSources(
        title: String,
        year: Int?,
        tmdbId: Int?,
        originalTitle: String?,
        enabledProviderIds: Set<String>? = null,
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        vodAccounts(enabledProviderIds, series = false).flatMap { (entry, account) ->
            readVodList(entry, account, series = false)
                .filter { vodMatches(it.name, it.year, it.tmdb, title, originalTitle, year, tmdbId) }
                .map { stream ->
                    vodSource(entry, stream.name, account.streamUrl("movie", stream.streamId, stream.containerExtension ?: "mp4"))
                }
        } + stalkerMovieSources(title, year, tmdbId, originalTitle, enabledProviderIds)
    }

    /**
     * Provider episodes of a show: the series is matched as for [findMovieVodSources], then the
     * episode is looked up in the series' episode list. Matches of each provider go to
     * [onPartialResults] as soon as they are found.
     */
    suspend fun findEpisodeVodSources(
        title: String,
        season: Int,
        episode: Int,
        imdbId: String?,
        tmdbId: Int?,
        allowNetwork: Boolean,
        originalTitle: String?,
        onPartialResults: ((List<StreamSource>) -> Unit)?,
        enabledProviderIds: Set<String>?,
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        val found = ArrayList<StreamSource>()
        for ((entry, account) in vodAccounts(enabledProviderIds, series = true)) {
            val matches = readVodList(entry, account, series = true, allowNetwork = allowNetwork)
                .filter { vodMatches(it.name, it.year, it.tmdb, title, originalTitle, null, tmdbId) }
            val sources = try {
                matches.flatMap { series ->
                    seriesEpisodes(account, series.streamId, allowNetwork)[season].orEmpty()
                        .filter { it.episode == episode }
                        .map { vodSource(entry, it.title, account.streamUrl("series", it.id, it.extension)) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[IPTV] series info of ${entry.id} failed: ${e.message}")
                emptyList()
            }
            if (sources.isNotEmpty()) {
                found += sources
                onPartialResults?.invoke(found.toList())
            }
        }
        found
    }

    /** Looks the show's series up now, so a later episode lookup needs no list fetch. */
    suspend fun prefetchSeriesInfoForShow(title: String, imdbId: String?, tmdbId: Int?, originalTitle: String?) {
        withContext(Dispatchers.IO) {
            for ((entry, account) in vodAccounts(null, series = true)) {
                readVodList(entry, account, series = true)
                    .filter { vodMatches(it.name, it.year, it.tmdb, title, originalTitle, null, tmdbId) }
                    .forEach { seriesEpisodes(account, it.streamId, allowNetwork = true) }
            }
        }
    }

    suspend fun prefetchEpisodeVodResolution(
        title: String,
        season: Int,
        episode: Int,
        imdbId: String?,
        tmdbId: Int?,
        originalTitle: String?,
    ) {
        findEpisodeVodSources(title, season, episode, imdbId, tmdbId, true, originalTitle, null, null)
    }

    /** Fetches the VOD and series lists of the accounts whose disk copy is missing or old. */
    suspend fun warmVodCachesIfPossible() {
        withContext(Dispatchers.IO) {
            vodAccounts(null, series = false).forEach { (entry, account) -> readVodList(entry, account, series = false) }
            vodAccounts(null, series = true).forEach { (entry, account) -> readVodList(entry, account, series = true) }
        }
    }

    /**
     * The provider VOD entries that list the sports fixture [identity] (the event VODs some
     * providers carry), as channels of their playlist, for the sports guide to play.
     */
    suspend fun sportsVodChannels(identity: String): List<IptvChannel> = withContext(Dispatchers.IO) {
        val accounts = vodAccounts(null, series = false).toMap()
        _config.value.playlists.withIndex().flatMap { (index, entry) ->
            val account = accounts[entry] ?: return@flatMap emptyList()
            readVodList(entry, account, series = false)
                .filter { sportsEventIdentity(it.name) == identity }
                .map(ResolveLambda(this@IptvRepository, entry.name, index).asVodToChannel())
        }
    }

    private fun vodAccounts(enabledProviderIds: Set<String>?, series: Boolean): List<Pair<IptvPlaylistEntry, XtreamAccount>> =
        _config.value.playlists
            .filter { it.enabled && (if (series) it.importSeries != false else it.importVod != false) }
            .filter { enabledProviderIds == null || it.id in enabledProviderIds }
            .mapNotNull { entry -> xtreamAccountOf(entry.m3uUrl)?.let { entry to it } }

    /**
     * The provider's movie (or series) list, from the disk copy when it is recent, else fetched
     * and written there (filesDir/xtream_vod_disk_cache, read by the Home VOD rows as well).
     */
    private fun readVodList(
        entry: IptvPlaylistEntry,
        account: XtreamAccount,
        series: Boolean,
        allowNetwork: Boolean = true,
    ): List<XtreamVodStream> {
        val kind = if (series) "series" else "vod"
        val listFile = File(vodCacheDir(), "${kind}_${fileKey(entry.id)}.json")
        val stale = !listFile.isFile || System.currentTimeMillis() - listFile.lastModified() > VOD_TTL_MS
        if (stale && allowNetwork) {
            try {
                val items = fetchJson(account.url("player_api.php", "action" to if (series) "get_series" else "get_vod_streams"))
                val categories = fetchJson(account.url("player_api.php", "action" to "get_${kind}_categories"))
                vodCacheDir().mkdirs()
                File(vodCacheDir(), "categories_${kind}_${fileKey(entry.id)}.json")
                    .writeText(gson.toJson(JsonObject().apply { add("items", categories.asArrayOrEmpty()) }))
                listFile.writeText(gson.toJson(JsonObject().apply { add("items", items.asArrayOrEmpty()) }))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                System.err.println("[IPTV] VOD list of ${entry.id} failed: ${e.message}")
            }
        }
        if (!listFile.isFile) return emptyList()
        val items = JsonParser.parseString(listFile.readText()).asJsonObjectOrNull()?.getAsJsonArray("items") ?: return emptyList()
        return items.mapNotNull { item ->
            val id = item.string(if (series) "series_id" else "stream_id") ?: return@mapNotNull null
            XtreamVodStream(
                streamId = id,
                name = item.string("name").orEmpty(),
                categoryId = item.string("category_id"),
                tmdb = item.string("tmdb")?.takeIf { it.isNotBlank() },
                year = item.string("year")?.takeIf { it.isNotBlank() },
                containerExtension = item.string("container_extension"),
            )
        }
    }

    private fun seriesEpisodes(account: XtreamAccount, seriesId: String, allowNetwork: Boolean): Map<Int, List<XtreamEpisode>> {
        val key = account.server + "|" + account.username + "|" + seriesId
        synchronized(seriesInfoCache) { seriesInfoCache[key] }?.let { return it }
        if (!allowNetwork) return emptyMap()
        val info = fetchJson(account.url("player_api.php", "action" to "get_series_info", "series_id" to seriesId))
            .asJsonObjectOrNull()?.getAsJsonObject("episodes") ?: return emptyMap()
        val episodes = info.entrySet().mapNotNull { (season, list) ->
            val seasonNumber = season.toIntOrNull() ?: return@mapNotNull null
            seasonNumber to list.asArrayOrEmpty().mapNotNull { e ->
                XtreamEpisode(
                    id = e.string("id") ?: return@mapNotNull null,
                    season = seasonNumber,
                    episode = e.string("episode_num")?.toIntOrNull() ?: return@mapNotNull null,
                    title = e.string("title").orEmpty(),
                    extension = e.string("container_extension") ?: "mp4",
                )
            }
        }.toMap()
        synchronized(seriesInfoCache) { seriesInfoCache[key] = episodes }
        return episodes
    }

    private fun vodSource(entry: IptvPlaylistEntry, title: String, url: String) = StreamSource(
        name = entry.name,
        title = title,
        url = url,
        quality = QUALITY_REGEX.find(title)?.value?.uppercase(),
        source = "iptv_vod",
        addonId = "iptv:" + entry.id,
        addonName = entry.name,
    )

    // ---------------------------------------------------------------- HTTP and storage

    private fun execute(url: String): Response {
        val response = httpClient.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return response
    }

    private fun fetchText(url: String): String = execute(url).use { it.body!!.string() }

    private fun fetchJson(url: String): JsonElement = JsonParser.parseString(fetchText(url))

    private fun cacheDir() = File(context.filesDir, "iptv_cache")
    private fun vodCacheDir() = File(context.filesDir, VOD_DISK_CACHE_DIR)

    private fun writeCache(name: String, text: String) {
        cacheDir().mkdirs()
        File(cacheDir(), name).writeText(text)
    }

    private fun readCache(name: String): String? = File(cacheDir(), name).takeIf { it.isFile }?.readText()

    private fun <T> readList(key: String, type: TypeToken<List<T>>): List<T> =
        prefs.getString(key, null)?.let { runCatching { gson.fromJson<List<T>>(it, type.type) }.getOrNull() }.orEmpty()

    private class GuideCache(val programmes: Map<String, List<IptvProgram>>?, val keys: Map<String, String>?)

    companion object {
        const val PRIMARY_PLAYLIST_ID = "primary"
        const val UNGROUPED = "Ungrouped"
        const val VOD_DISK_CACHE_DIR = "xtream_vod_disk_cache"
        private const val PREFS_NAME = "iptv_repository"
        private const val KEY_PLAYLISTS = "playlists"
        private const val KEY_STALKER_PORTALS = "stalker_portals"
        private const val KEY_FAVORITE_CHANNELS = "favorite_channels"
        private const val KEY_FAVORITE_GROUPS = "favorite_groups"
        private const val KEY_HIDDEN_GROUPS = "hidden_groups"
        private const val KEY_LOCKED_GROUPS = "locked_groups"
        private const val KEY_GROUP_ORDER = "group_order"
        private const val KEY_HIDDEN_STALKER_CATEGORIES = "hidden_stalker_categories_"
        private const val STALKER_LIVE_PREFIX = "stk:"
        private const val MAX_STALKER_PAGES = 50
        private const val FILE_CHANNELS = "channels.json"
        private const val FILE_GUIDE = "guide.json"
        private const val SNAPSHOT_TTL_MS = 6 * 60 * 60_000L
        private const val VOD_TTL_MS = 12 * 60 * 60_000L
        private const val GUIDE_PAST_MS = 24 * 60 * 60_000L
        private const val GUIDE_AHEAD_MS = 48 * 60 * 60_000L
        private val QUALITY_REGEX = "\\b(4k|2160p|1080p|720p|uhd|fhd|hd)\\b".toRegex(RegexOption.IGNORE_CASE)
        private val YEAR_REGEX = "\\((19|20)\\d{2}\\)".toRegex()
        private val XTREAM_LIVE_REGEX = "^(https?://.+)/live/([^/]+)/([^/]+)/([^/.]+)\\.[a-z0-9]+$".toRegex()

        /** The playlist address of an Xtream account, which the repository reads as that account. */
        @JvmStatic
        fun xtreamPlaylistUrl(server: String, username: String, password: String): String {
            val base = server.trim().trimEnd('/').let { if (it.contains("://")) it else "http://$it" }
            return "$base/get.php".toHttpUrlOrNull()!!.newBuilder()
                .addQueryParameter("username", username.trim())
                .addQueryParameter("password", password)
                .addQueryParameter("type", "m3u_plus")
                .addQueryParameter("output", "ts")
                .build().toString()
        }

        /** A provider VOD entry as a channel of the playlist at [playlistIndex], grouped under [group]. */
        @JvmStatic
        fun vodStreamToChannel(repository: IptvRepository, group: String, playlistIndex: Int, stream: XtreamVodStream): IptvChannel {
            val entry = repository._config.value.playlists[playlistIndex]
            val account = xtreamAccountOf(entry.m3uUrl)!!
            return IptvChannel(
                id = StalkerPortalSupport.channelId(entry.id, "vod:" + stream.streamId),
                name = stream.name,
                streamUrl = account.streamUrl("movie", stream.streamId, stream.containerExtension ?: "mp4"),
                group = group,
            )
        }

        /** An Xtream account from a get.php or player_api.php address with username and password. */
        internal fun xtreamAccountOf(url: String): XtreamAccount? {
            val http = url.trim().toHttpUrlOrNull() ?: return null
            val script = http.encodedPath.substringAfterLast('/')
            if (script != "get.php" && script != "player_api.php") return null
            val username = http.queryParameter("username")?.takeIf { it.isNotBlank() } ?: return null
            val password = http.queryParameter("password") ?: return null
            val prefix = http.encodedPath.removeSuffix(script).trimEnd('/')
            val server = http.newBuilder().encodedPath("/").query(null).build().toString().trimEnd('/') + prefix
            return XtreamAccount(server, username, password)
        }

        /**
         * The guide slice of a channel at [now]: the programme on air, the next two, everything
         * still to come and everything already over (for catch-up).
         */
        internal fun nowNext(programmes: List<IptvProgram>, now: Long): IptvNowNext {
            val current = programmes.firstOrNull { it.isLive(now) }
            val upcoming = programmes.filter { it.startUtcMillis > now }
            return IptvNowNext(
                now = current,
                next = upcoming.getOrNull(0),
                later = upcoming.getOrNull(1),
                upcoming = upcoming,
                recent = programmes.filter { it.endUtcMillis <= now },
            )
        }

        /**
         * Whether a provider title is the wanted one: TMDB ids decide when both are known;
         * otherwise the normalised titles (also with German umlaut transcriptions folded) must be
         * equal and the years, when both known, at most one apart.
         */
        internal fun vodMatches(
            candidateName: String,
            candidateYear: String?,
            candidateTmdb: String?,
            title: String,
            originalTitle: String?,
            year: Int?,
            tmdbId: Int?,
        ): Boolean {
            val candidateTmdbId = candidateTmdb?.trim()?.toDoubleOrNull()?.toInt()?.takeIf { it > 0 }
            if (candidateTmdbId != null && tmdbId != null && tmdbId > 0) return candidateTmdbId == tmdbId
            val wanted = listOfNotNull(title, originalTitle).flatMap(::titleKeys).toSet()
            if (titleKeys(candidateName).none { it in wanted }) return false
            val candidateYearValue = candidateYear?.trim()?.take(4)?.toIntOrNull()
                ?: YEAR_REGEX.find(candidateName)?.value?.trim('(', ')')?.toIntOrNull()
            return year == null || candidateYearValue == null || kotlin.math.abs(candidateYearValue - year) <= 1
        }

        private fun titleKeys(value: String): List<String> {
            val normalized = IptvTitleNormalizer.normalize(value).trim()
            if (normalized.isEmpty()) return emptyList()
            return listOf(normalized, IptvTitleNormalizer.foldUmlautTranscription(normalized)).distinct()
        }

        private fun normalizeName(name: String) = IptvTitleNormalizer.foldLetters(name).lowercase().filter { it.isLetterOrDigit() }

        private fun shortHash(text: String): String =
            MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

        private fun fileKey(id: String) = id.replace(Regex("[^A-Za-z0-9._-]"), "_")

        private fun String.isHttpUrl() = startsWith("http://", ignoreCase = true) || startsWith("https://", ignoreCase = true)

        @Suppress("UNCHECKED_CAST")
        private fun HiddenSetPredicate.asTest() = this as (String) -> Boolean

        @Suppress("UNCHECKED_CAST")
        private fun ContextThunkDispatcher.asCheck() = this as () -> Boolean
        @Suppress("UNCHECKED_CAST")
        private fun ResolveLambda.asVodToChannel() = this as (XtreamVodStream) -> IptvChannel

        private fun JsonElement.asArrayOrEmpty(): JsonArray = if (isJsonArray) asJsonArray else JsonArray()
        private fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null
        private fun JsonElement.string(key: String): String? =
            asJsonObjectOrNull()?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}
