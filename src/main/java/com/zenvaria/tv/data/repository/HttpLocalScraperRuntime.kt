/*
 * Sends one HTTP GET per episode request to a scraper addon's /scrape endpoint and turns the
 * Stremio-format JSON answer into StreamSource entries. canHandle decides which addons come here;
 * resolveEpisodeStreams builds the query, calls through a client with longer timeouts and maps the
 * result, returning an empty list on any failure instead of throwing.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.zenvaria.tv.data.api.StremioStreamResponse
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.RuntimeKind
import com.zenvaria.tv.data.model.StreamSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runs scraper addons that are not Stremio addons (any runtime kind but STREMIO): the scraper
 * answers `GET {url}/scrape?imdbId=&tmdbId=&season=&episode=&title=` with a Stremio stream list.
 */
@Singleton
class HttpLocalScraperRuntime @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val tmdbApi: TmdbApi
) {
    /** Scrapers take longer than addon requests; their client waits up to a minute. */
    private val scraperClient: OkHttpClient by lazy { createLazyValue(this) }
    private val gson = Gson()

    /**
     * An addon whose url does not parse as an http or https address is refused, since no /scrape
     * request could be built for it.
     */
    fun canHandle(addon: Addon): Boolean =
        addon.runtimeKind != RuntimeKind.STREMIO && addon.url?.toHttpUrlOrNull() != null

    suspend fun resolveEpisodeStreams(
        addon: Addon,
        imdbId: String,
        season: Int,
        episode: Int,
        tmdbId: Int?,
        title: String
    ): List<StreamSource> = withContext(Dispatchers.IO) {
        val url = addon.url?.trimEnd('/')?.let { "$it/scrape" }?.toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("imdbId", imdbId)
            ?.addQueryParameter("tmdbId", tmdbId?.toString())
            ?.addQueryParameter("season", season.toString())
            ?.addQueryParameter("episode", episode.toString())
            ?.addQueryParameter("title", title)
            ?.build() ?: return@withContext emptyList()
        // Network errors, timeouts and non-2xx answers all become null and so an empty list.
        val body = runCatching {
            scraperClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        }.getOrNull() ?: return@withContext emptyList()
        val streams = runCatching { gson.fromJson(body, StremioStreamResponse::class.java)?.streams }.getOrNull().orEmpty()
        // Streams without a non-blank url are dropped; a stream without a name takes the addon's
        // name.
        streams.mapNotNull { stream ->
            val streamUrl = stream.url?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            StreamSource(
                name = stream.name ?: addon.name,
                title = stream.title,
                url = streamUrl,
                addonId = addon.id,
                addonName = addon.name
            )
        }
    }

    companion object {
        /**
         * newBuilder keeps the shared client's connection pool and interceptors; a read may wait
         * 60 s and the whole call at most 90 s.
         */
        @JvmStatic
        fun createLazyValue(runtime: HttpLocalScraperRuntime): OkHttpClient =
            runtime.okHttpClient.newBuilder().readTimeout(60, TimeUnit.SECONDS).callTimeout(90, TimeUnit.SECONDS).build()
    }
}
