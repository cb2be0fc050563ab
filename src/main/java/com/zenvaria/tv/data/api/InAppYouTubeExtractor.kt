/*
 * Resolves a YouTube video to stream addresses by POSTing to the youtubei/v1/player endpoint as
 * the Android client and choosing formats from the answer's streamingData. extractPlaybackSource
 * first reduces its input to an 11-character id and returns a cached answer while it is unexpired.
 * Otherwise it runs requestPlayer on the IO dispatcher and then pickSource. The result goes into a
 * ConcurrentHashMap with a lifetime derived from expiresInSeconds, and evictCache removes an entry
 * before that.
 */
package com.zenvaria.tv.data.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenvaria.tv.util.Constants
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Finds playable stream addresses for a YouTube video (trailers) through YouTube's player endpoint
 * (base address Constants.YOUTUBE_BASE_URL): the best MP4 video up to 1080p and the best AAC
 * audio as separate streams, and a muxed stream as the fallback. Answers are cached per video
 * until their addresses expire or [evictCache] drops them.
 */
class InAppYouTubeExtractor(private val client: OkHttpClient) {

    /**
     * When audioUrl is set, videoUrl and audioUrl are separate adaptive streams. When audioUrl is
     * null, videoUrl is a muxed stream. fallbackVideoUrl holds the muxed stream, if any, beside an
     * adaptive pair.
     */
    data class PlaybackSource(val videoUrl: String, val audioUrl: String?, val fallbackVideoUrl: String?)

    private class Cached(val source: PlaybackSource, val expiresAtMs: Long)

    private val cache = ConcurrentHashMap<String, Cached>()

    /** [url]: a watch, youtu.be or shorts address, or a bare video id. Null when nothing plays. */
    suspend fun extractPlaybackSource(url: String): PlaybackSource? {
        val videoId = videoIdOf(url) ?: return null
        cache[videoId]?.let { if (it.expiresAtMs > System.currentTimeMillis()) return it.source }
        val player = withContext(Dispatchers.IO) { requestPlayer(videoId) }
        val status = player.getAsJsonObject("playabilityStatus")?.get("status")?.asString
        /**
         * A missing playabilityStatus does not stop extraction; only an explicit non-OK status
         * returns null, and nothing is cached for it.
         */
        if (status != null && status != "OK") return null
        val streaming = player.getAsJsonObject("streamingData") ?: return null
        val source = pickSource(streaming) ?: return null
        val ttlSeconds = streaming.get("expiresInSeconds")?.asString?.toLongOrNull() ?: DEFAULT_TTL_SECONDS
        /**
         * The cache keeps an answer one minute less than the server's lifetime, but never less
         * than a minute. For example, 21540 s gives 21480 s, 30 s gives 60 s, and a missing value
         * uses the six-hour default, giving 21540 s.
         */
        cache[videoId] = Cached(source, System.currentTimeMillis() + (ttlSeconds - 60).coerceAtLeast(60) * 1000)
        return source
    }

    /** Drops the cached answer for a video ([key]: id or address), so the next call asks again. */
    fun evictCache(key: String) {
        cache.remove(videoIdOf(key) ?: key)
    }

    private fun requestPlayer(videoId: String): JsonObject {
        val body = JsonObject().apply {
            addProperty("videoId", videoId)
            addProperty("contentCheckOk", true)
            addProperty("racyCheckOk", true)
            add("context", JsonObject().apply {
                add("client", JsonObject().apply {
                    addProperty("clientName", "ANDROID")
                    addProperty("clientVersion", CLIENT_VERSION)
                    addProperty("androidSdkVersion", 30)
                    addProperty("hl", "en")
                })
            })
        }
        val request = Request.Builder()
            .url(Constants.YOUTUBE_BASE_URL.trimEnd('/') + "/youtubei/v1/player")
            .header("User-Agent", "com.google.android.youtube/$CLIENT_VERSION (Linux; U; Android 11) gzip")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("YouTube player: HTTP ${response.code}")
            return JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
        }
    }

    private fun pickSource(streaming: JsonObject): PlaybackSource? {
        val adaptive = streaming.objects("adaptiveFormats").filter { it.has("url") }
        // The tallest MP4 video of at most 1080 lines wins, with ties broken by bitrate. A format
        // with no height reads as 0 and falls outside 1..MAX_HEIGHT.
        val video = adaptive
            .filter { it.mime().startsWith("video/mp4") && it.int("height") in 1..MAX_HEIGHT }
            .maxWithOrNull(compareBy<JsonObject>({ it.int("height") }, { it.int("bitrate") }))
        val audio = adaptive
            .filter { it.mime().startsWith("audio/mp4") }
            .maxByOrNull { it.int("bitrate") }
        val muxed = streaming.objects("formats").filter { it.has("url") }
            .maxWithOrNull(compareBy<JsonObject>({ it.int("height") }, { it.int("bitrate") }))
        val muxedUrl = muxed?.get("url")?.asString
        // Separate streams are returned only when both a video and an audio format were found.
        // Otherwise the muxed stream is returned alone, and with neither the video gives null.
        return when {
            video != null && audio != null ->
                PlaybackSource(video.get("url").asString, audio.get("url").asString, muxedUrl)
            muxedUrl != null -> PlaybackSource(muxedUrl, null, null)
            else -> null
        }
    }

    companion object {
        private const val CLIENT_VERSION = "19.09.37"
        private const val MAX_HEIGHT = 1080
        private const val DEFAULT_TTL_SECONDS = 6 * 3600L
        private val ID = Regex("^[A-Za-z0-9_-]{11}$")

        /**
         * Checks a bare id first, then a v= query parameter, then a youtu.be/, /shorts/ or /embed/
         * path. For example, an address containing ?v=abcdefghijk gives abcdefghijk, and anything
         * else gives null.
         */
        fun videoIdOf(url: String): String? {
            val s = url.trim()
            if (ID.matches(s)) return s
            val candidate = Regex("[?&]v=([A-Za-z0-9_-]{11})").find(s)?.groupValues?.get(1)
                ?: Regex("(?:youtu\\.be/|/shorts/|/embed/)([A-Za-z0-9_-]{11})").find(s)?.groupValues?.get(1)
            return candidate
        }

        private fun JsonObject.objects(key: String): List<JsonObject> =
            (get(key) as? JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

        private fun JsonObject.mime(): String = get("mimeType")?.asString.orEmpty()

        /**
         * Reads through asString, so a value arriving as a JSON number or as a numeric string
         * parses alike; a missing or unparsable value counts as 0.
         */
        private fun JsonObject.int(key: String): Int = get(key)?.asString?.toIntOrNull() ?: 0
    }
}
