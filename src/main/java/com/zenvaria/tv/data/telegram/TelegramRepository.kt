package com.zenvaria.tv.data.telegram

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zenvaria.tv.data.model.StreamSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Telegram sources: searches the files of the user's Telegram channels through the Telegram
 * gateway the user set up (its address is a setting), keeps the matching files as streams the
 * gateway serves, and caches each search in memory and on disk.
 *
 * Gateway calls: `GET {gateway}/search?q=…` answers `{"complete": bool, "results": [{"chatId",
 * "messageId", "fileName", "caption", "size"}]}`; a file plays from `{gateway}/file/{chatId}/{messageId}`.
 */
@Singleton
class TelegramRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient
) {
    /** One cached search: the matching streams and whether the search was complete. */
    data class CacheEntry(val key: String, val at: Long, val complete: Boolean, val streams: List<StreamSource>)

    private val prefs = context.getSharedPreferences("telegram_settings", Context.MODE_PRIVATE)
    private val memoryCache = ConcurrentHashMap<String, CacheEntry>()
    private val cacheDir by lazy { File(context.filesDir, "telegram_cache").apply { mkdirs() } }
    @Volatile private var diskCacheLoaded = false

    private fun gatewayUrl(): String? =
        (System.getProperty(GATEWAY_PROPERTY) ?: prefs.getString("gateway_url", null))
            ?.trim()?.trimEnd('/')?.takeIf { it.toHttpUrlOrNull() != null }

    /** On when the user turned Telegram on and a gateway is set. */
    fun isEnabled(): Boolean = prefs.getBoolean("enabled", false) && gatewayUrl() != null

    /** With this setting, searches run only when the user asks; streams lists show cached results. */
    fun searchOnClickOnly(): Boolean = prefs.getBoolean("search_on_click_only", false)

    /** The gateway address as the user typed it (the Telegram settings page edits it). */
    fun gatewaySetting(): String = prefs.getString("gateway_url", null).orEmpty()

    fun isEnabledSetting(): Boolean = prefs.getBoolean("enabled", false)

    /** Saves the Telegram settings page; false (nothing saved) when [gatewayUrl] is no http(s) address. */
    fun saveSettings(enabled: Boolean, gatewayUrl: String, searchOnClickOnly: Boolean): Boolean {
        val url = gatewayUrl.trim().trimEnd('/')
        if (url.isNotEmpty() && url.toHttpUrlOrNull() == null) return false
        prefs.edit().putBoolean("enabled", enabled).putString("gateway_url", url)
            .putBoolean("search_on_click_only", searchOnClickOnly).apply()
        return true
    }

    fun cachedResults(title: String?, season: Int? = null, episode: Int? = null, imdbId: String?): List<StreamSource> {
        loadDiskCache()
        return memoryCache[cacheKey(title, null, season, episode, imdbId)]?.streams
            ?: memoryCache[cacheKey(title, null, season, episode, null)]?.streams
            ?: emptyList()
    }

    suspend fun resolve(
        title: String?,
        year: Int? = null,
        season: Int? = null,
        episode: Int? = null,
        imdbId: String? = null
    ): TelegramResolution? = resolveDetailed(title, year, season, episode, imdbId, false)

    /**
     * Searches the gateway for the title (with `S01E02` for an episode) and keeps the files that
     * [TelegramSearchMatcher] accepts. A complete search is cached; [forceRefresh] skips the cache.
     */
    suspend fun resolveDetailed(
        title: String?,
        year: Int?,
        season: Int?,
        episode: Int?,
        imdbId: String?,
        forceRefresh: Boolean
    ): TelegramResolution {
        val gateway = gatewayUrl()
        if (title.isNullOrBlank() || gateway == null) return TelegramResolution(complete = true, streams = emptyList())
        val key = cacheKey(title, null, season, episode, imdbId)
        if (!forceRefresh) {
            loadDiskCache()
            memoryCache[key]?.takeIf { System.currentTimeMillis() - it.at in 0 until CACHE_TTL_MS }
                ?.let { return TelegramResolution(it.complete, it.streams) }
        }
        val query = if (season != null && episode != null) title + " S%02dE%02d".format(season, episode) else title
        val body = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$gateway/search?q=${URLEncoder.encode(query, "UTF-8")}&limit=50")
                .build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Telegram gateway answered ${response.code}")
                response.body?.string().orEmpty()
            }
        }
        val json = JsonParser.parseString(body).asJsonObject
        val complete = json.get("complete")?.asBoolean ?: true
        val streams = json.getAsJsonArray("results")?.mapNotNull { element ->
            val item = element.asJsonObject
            val fileName = item.get("fileName")?.asString.orEmpty()
            val caption = item.get("caption")?.asString.orEmpty()
            if (!TelegramSearchMatcher.matches("$fileName $caption", title, year, season, episode)) return@mapNotNull null
            val chatId = item.get("chatId")?.asString ?: return@mapNotNull null
            val messageId = item.get("messageId")?.asString ?: return@mapNotNull null
            StreamSource(
                url = "$gateway/file/$chatId/$messageId",
                addonId = TELEGRAM_PROVIDER_ID,
                addonName = "Telegram",
                name = "Telegram",
                title = fileName.ifBlank { caption }
            )
        }.orEmpty()
        val entry = CacheEntry(key, System.currentTimeMillis(), complete, streams)
        if (complete) store(entry)
        return TelegramResolution(complete, streams)
    }

    private fun store(entry: CacheEntry) {
        memoryCache[entry.key] = entry
        runCatching { File(cacheDir, "${Integer.toHexString(entry.key.hashCode())}.json").writeText(gson.toJson(entry)) }
    }

    private fun loadDiskCache() {
        if (diskCacheLoaded) return
        synchronized(this) {
            if (diskCacheLoaded) return
            cacheDir.listFiles()?.mapNotNull(::fromFile)?.forEach { memoryCache.putIfAbsent(it.key, it) }
            diskCacheLoaded = true
        }
    }

    private fun cacheKey(title: String?, year: Int?, season: Int?, episode: Int?, imdbId: String?): String =
        listOf(imdbId ?: TelegramSearchMatcher.normalize(title.orEmpty()), year ?: "", season ?: "", episode ?: "")
            .joinToString("|")

    companion object {
        const val TELEGRAM_PROVIDER_ID = "telegram"
        const val GATEWAY_PROPERTY = "zenvaria.telegram.url"
        private const val CACHE_TTL_MS = 6 * 60 * 60_000L
        private val gson = Gson()

        /** A cached search read back from its file, or null when the file is unreadable. */
        @JvmStatic
        fun fromFile(file: File): CacheEntry? =
            runCatching { gson.fromJson(file.readText(), CacheEntry::class.java) }.getOrNull()?.takeIf { it.key.isNotEmpty() }
    }
}
