package stubs.youtube

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import stubs.HttpFiles

/**
 * Stand-in for YouTube's player endpoint (www.youtube.com/youtubei/v1/player) and its stream host,
 * on 127.0.0.1, for trailers. The videos it knows are the trailer keys in the TMDB stand-in's data
 * (stubs/tmdb/movies.json, tv.json); for each it answers playable with a muxed format and separate
 * video-only and audio-only formats, whose addresses (`/videoplayback?…`) serve the short files
 * beside it (video.mp4, audio.m4a, and the addon stand-in's clip as the muxed one) with byte
 * ranges. An unknown id answers as YouTube does for an unavailable video.
 */
class YoutubeServer private constructor(private val server: HttpServer, private val stubsDir: File) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Player requests answered so far. */
    val playerRequests = AtomicInteger()

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val keys: Set<String> = listOf("movies.json", "tv.json").flatMap { name ->
        JsonParser.parseString(File(stubsDir, "tmdb/$name").readText()).asJsonArray.flatMap { title ->
            title.asJsonObject.getAsJsonArray("videos").map { it.asJsonObject.get("key").asString }
        }
    }.toSet()

    private val formats = mapOf(
        "18" to Triple(File(stubsDir, "addon/media/clip.mp4"), "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", 90),
        "160" to Triple(File(stubsDir, "youtube/video.mp4"), "video/mp4; codecs=\"avc1.4d400c\"", 90),
        "140" to Triple(File(stubsDir, "youtube/audio.m4a"), "audio/mp4; codecs=\"mp4a.40.2\"", 0)
    )

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            when (exchange.requestURI.path) {
                "/youtubei/v1/player" -> player(exchange)
                "/videoplayback" -> {
                    val query = exchange.requestURI.rawQuery.orEmpty().split('&')
                        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
                    val format = formats[query["itag"]]?.takeIf { query["id"] in keys }
                    HttpFiles.serve(exchange, format?.first, format?.second?.substringBefore(';') ?: "")
                }
                else -> exchange.sendResponseHeaders(404, -1)
            }
        } finally {
            exchange.close()
        }
    }

    private fun player(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return exchange.sendResponseHeaders(405, -1)
        val request = runCatching { JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject }.getOrNull()
        val videoId = request?.get("videoId")?.asString
        if (videoId == null) return exchange.sendResponseHeaders(400, -1)
        playerRequests.incrementAndGet()
        val base = "http://${exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}"
        fun format(itag: String): Map<String, Any?> {
            val (file, mime, height) = formats.getValue(itag)
            return mapOf("itag" to itag.toInt(), "url" to "$base/videoplayback?id=$videoId&itag=$itag&clen=${file.length()}",
                "mimeType" to mime, "bitrate" to file.length() * 8 / 3, "contentLength" to file.length().toString(),
                "height" to height.takeIf { it > 0 }, "width" to (height * 16 / 9).takeIf { it > 0 })
        }
        val body = if (videoId in keys) mapOf(
            "playabilityStatus" to mapOf("status" to "OK"),
            "videoDetails" to mapOf("videoId" to videoId, "lengthSeconds" to "3"),
            "streamingData" to mapOf(
                "expiresInSeconds" to "21540",
                "formats" to listOf(format("18")),
                "adaptiveFormats" to listOf(format("160"), format("140"))))
        else mapOf("playabilityStatus" to mapOf("status" to "ERROR", "reason" to "Video unavailable"))
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Starts on [port] (0: a free one) of 127.0.0.1; [stubsDir] is the project's stubs/ directory. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, stubsDir: File = File(System.getProperty("stubs.dir") ?: "stubs")): YoutubeServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = YoutubeServer(http, stubsDir)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "youtube-stub").apply { isDaemon = true } }
            http.start()
            return server
        }
    }
}
