package stubs.addon

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import stubs.HttpFiles

/**
 * Stand-in for a Stremio-protocol addon (the addon servers users install by URL), on 127.0.0.1.
 * It answers manifest.json, catalog (with search, skip and genre extras), meta, stream and
 * subtitles by type and id, and pack.json (a catalog pack of its genres) from its data file (addon1.json, addon2.json: its own titles, keyed by
 * the IMDb ids of the TMDB stand-in, or `tmdb:ID[:S:E]`; addon3.json: a catalog longer than a page
 * whose titles no TMDB entry matches; live events under `ev:` with start
 * times counted from now). Streams point at the short clip in media/ (served with byte ranges)
 * and carry the subtitle file in media/. Each instance has its own port, so two addons can run
 * at once; an unknown id gives empty lists, an unknown resource 404, as addons answer.
 */
class AddonServer private constructor(private val server: HttpServer, private val dir: File, dataFile: File) {
    /** Milliseconds every answer waits before it is sent (to let tests run into a client timeout). */
    @Volatile var delayMs: Long = 0

    /** How many of the next requests for the clip answer 404: a stream that fails (the player's own reloads count). */
    val failClipRequests = java.util.concurrent.atomic.AtomicInteger()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val manifestUrl: String get() = "$baseUrl/manifest.json"

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val metas = data.getAsJsonArray("metas").map { it.asJsonObject }
    private val pageSize = data.get("pageSize")?.asInt ?: 100

    /** Requests received ("GET /path?query"), oldest first. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            requests.add(exchange.requestMethod + " " + exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
            if (delayMs > 0) Thread.sleep(delayMs)
            exchange.responseHeaders.add("Access-Control-Allow-Origin", "*")
            val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            if (segments.firstOrNull() == "media") return serveMedia(exchange, segments.getOrNull(1))
            val base = "http://${exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}"
            val body: Any? = when {
                segments == listOf("manifest.json") -> manifest()
                segments == listOf("pack.json") -> pack()
                segments.size in 3..4 && segments.last().endsWith(".json") -> {
                    val parts = segments.map { it.removeSuffix(".json") }
                    val (name, type, id) = parts.take(3).map { URLDecoder.decode(it, "UTF-8") }
                    resource(name, type, id, parts.getOrNull(3)?.let(::parseExtra).orEmpty(), base)
                }
                else -> null
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun resource(name: String, type: String, id: String, extra: Map<String, String>, base: String): Any? = when (name) {
        "catalog" -> catalog(type, id, extra)
        "meta" -> mapOf("meta" to findMeta(type, id)?.let { fullMeta(it) })
        "stream" -> mapOf("streams" to streams(type, id, base))
        "subtitles" -> mapOf("subtitles" to if (resolve(type, id) != null) subtitles(id, base) else emptyList())
        else -> null
    }

    private fun manifest(): Map<String, Any?> {
        val types = metas.map { it.str("type") }.distinct()
        return mapOf(
            "id" to data.str("id"), "name" to data.str("name"), "version" to data.str("version"),
            "description" to data.str("description"), "types" to types,
            "resources" to listOf("catalog", "meta", "stream", "subtitles"),
            "idPrefixes" to listOf("tt", "tmdb:", "ev:"),
            "catalogs" to data.getAsJsonArray("catalogs").map { it.asJsonObject }.map { c ->
                val genres = metas.filter { it.str("type") == c.str("type") }.flatMap { it.strings("genres") }.distinct().sorted()
                mapOf("type" to c.str("type"), "id" to c.str("id"), "name" to c.str("name"), "extra" to listOf(
                    mapOf("name" to "search", "isRequired" to false),
                    mapOf("name" to "skip", "isRequired" to false),
                    mapOf("name" to "genre", "isRequired" to false, "options" to genres)))
            },
            "behaviorHints" to mapOf("configurable" to false, "configurationRequired" to false)
        )
    }

    /**
     * A catalog pack for this addon (the file a user imports in Settings → Catalogs): a rail of
     * collections, one per genre of its movies and series, each over those catalogs by genre.
     */
    private fun pack(): Map<String, Any?> {
        val id = data.str("id")
        val catalogs = data.getAsJsonArray("catalogs").map { it.asJsonObject }.filter { it.str("type") in setOf("movie", "series") }
        val genres = metas.filter { m -> catalogs.any { it.str("type") == m.str("type") } }.flatMap { it.strings("genres") }.distinct().sorted()
        val rail = mapOf("id" to "$id.genres", "title" to "${data.str("name")}: genres", "sourceType" to "ADDON", "kind" to "COLLECTION_RAIL")
        return mapOf("id" to "$id.pack", "name" to data.str("name"), "catalogs" to listOf(rail) + genres.map { genre ->
            mapOf("id" to "$id.genre.$genre", "title" to genre, "sourceType" to "ADDON", "kind" to "COLLECTION", "collectionSources" to catalogs.map { c ->
                mapOf("addonId" to id, "addonCatalogType" to c.str("type"), "addonCatalogId" to c.str("id"), "mediaType" to c.str("type"), "addonGenre" to genre)
            })
        })
    }

    /** The catalog's titles (all of its type), filtered by search/genre, [pageSize] from skip. */
    private fun catalog(type: String, id: String, extra: Map<String, String>): Any? {
        data.getAsJsonArray("catalogs").map { it.asJsonObject }.find { it.str("type") == type && it.str("id") == id } ?: return null
        val search = extra["search"]?.lowercase()
        val genre = extra["genre"]
        val skip = extra["skip"]?.toIntOrNull() ?: 0
        val items = metas.filter { m ->
            m.str("type") == type &&
                (search == null || m.str("name").orEmpty().lowercase().contains(search)) &&
                (genre == null || genre in m.strings("genres"))
        }
        return mapOf("metas" to items.drop(skip).take(pageSize).map { preview(it) })
    }

    private fun preview(m: JsonObject): Map<String, Any?> {
        val id = m.str("id")!!
        val result = mutableMapOf<String, Any?>(
            "id" to id, "type" to m.str("type"), "name" to m.str("name"),
            "poster" to "$baseUrl/media/poster.png", "posterShape" to "poster",
            "genres" to m.strings("genres"), "description" to m.str("description"),
            "imdbRating" to m.str("imdbRating"), "releaseInfo" to m.get("year")?.asString
        )
        m.get("startsInMinutes")?.asLong?.let { offset ->
            val start = Instant.now().truncatedTo(ChronoUnit.MINUTES).plus(offset, ChronoUnit.MINUTES)
            result["released"] = start.toString()
            result["releaseInfo"] = start.toString()
            result["endsAt"] = start.plus(m.get("durationMinutes")?.asLong ?: 90, ChronoUnit.MINUTES).toString()
        }
        return result
    }

    private fun fullMeta(m: JsonObject): Map<String, Any?> = preview(m) + mapOf(
        "background" to "$baseUrl/media/poster.png",
        "imdb_id" to m.str("id")?.takeIf { it.startsWith("tt") },
        "videos" to (m.get("videos") as? JsonArray)?.map { v ->
            val a = v.asJsonArray
            mapOf("id" to "${m.str("id")}:${a[0].asInt}:${a[1].asInt}", "season" to a[0].asInt, "episode" to a[1].asInt,
                "title" to a[2].asString, "name" to a[2].asString, "released" to "${a[3].asString}T00:00:00.000Z")
        }
    )

    private fun findMeta(type: String, id: String): JsonObject? = metas.find { m ->
        m.str("type") == type && (m.str("id") == id || (id.startsWith("tmdb:") && m.get("tmdb")?.asInt == id.removePrefix("tmdb:").toIntOrNull()))
    }

    /** The title and (for series) the episode an id names: `tt…`, `tt…:S:E`, `tmdb:N`, `tmdb:N:S:E`, `ev:…`. */
    private fun resolve(type: String, id: String): Pair<JsonObject, JsonArray?>? {
        val parts = id.split(':')
        val (titleId, rest) = if (parts[0] == "tmdb" || parts[0] == "ev") "${parts[0]}:${parts.getOrNull(1)}" to parts.drop(2) else parts[0] to parts.drop(1)
        val meta = findMeta(type, titleId) ?: return null
        if (type != "series") return if (rest.isEmpty()) meta to null else null
        val season = rest.getOrNull(0)?.toIntOrNull() ?: return null
        val episode = rest.getOrNull(1)?.toIntOrNull() ?: return null
        val video = (meta.get("videos") as? JsonArray)?.map { it.asJsonArray }
            ?.find { it[0].asInt == season && it[1].asInt == episode } ?: return null
        return meta to video
    }

    private fun streams(type: String, id: String, base: String): List<Map<String, Any?>> {
        val (meta, video) = resolve(type, id) ?: return emptyList()
        val label = meta.str("name") + (video?.let { " S%02dE%02d".format(it[0].asInt, it[1].asInt) } ?: "")
        val headers = (data.get("requestHeaders") as? JsonObject)?.entrySet()?.associate { it.key to it.value.asString }
        val short = data.str("name")!!.removePrefix("Stand-in ")
        // A title may name its own media: the stream and, beside it, the subtitle of the same name.
        val media = meta.str("media") ?: "clip.mp4"
        val size = File(dir, "media/$media").length()
        return data.strings("qualities").map { q ->
            val hints = mutableMapOf<String, Any?>(
                "bingeGroup" to "${data.str("id")}-$q", "filename" to "${label.replace(' ', '.')}.$q.${media.substringAfter('.')}", "videoSize" to size)
            if (headers != null) hints["proxyHeaders"] = mapOf("request" to headers)
            mapOf(
                "name" to "$short\n$q", "title" to "$label\n$q stand-in clip",
                "url" to "$base/media/$media?id=${URLEncoder.encode(id, "UTF-8")}&q=$q",
                "behaviorHints" to hints,
                "subtitles" to subtitles(id, base)
            )
        }
    }

    private fun subtitles(id: String, base: String) = data.strings("subtitles").map { lang ->
        val name = (resolve("movie", id)?.first?.str("media") ?: "clip.mp4").substringBefore('.')
        mapOf("id" to "$lang-$id", "url" to "$base/media/$name.srt?lang=$lang", "lang" to lang)
    }

    private fun serveMedia(exchange: HttpExchange, name: String?) = when (name) {
        "clip.mp4" -> HttpFiles.serve(exchange, File(dir, "media/clip.mp4").takeIf { failClipRequests.getAndUpdate { maxOf(it - 1, 0) } == 0 }, "video/mp4")
        "clip.srt" -> HttpFiles.serve(exchange, File(dir, "media/clip.srt"), "application/x-subrip")
        "talk.wav" -> HttpFiles.serve(exchange, talkWav, "audio/wav")
        "talk.srt" -> HttpFiles.serve(exchange, talkSrt.toByteArray(), "application/x-subrip")
        "poster.png" -> HttpFiles.serve(exchange, File(dir, "../tmdb/images/poster.png"), "image/png")
        else -> HttpFiles.serve(exchange, null, "")
    }

    companion object {
        private const val TALK_MINUTES = 5

        /** Where "speech" starts and ends (ms) in the talk stream: 0.4–0.8 s bursts, 0.6–2 s apart, at random. */
        private val talkBursts: List<Pair<Long, Long>> by lazy {
            val random = java.util.Random(7)
            generateSequence(800L to 800L + 400 + random.nextInt(400)) { (_, end) ->
                val start = end + 600 + random.nextInt(1400)
                start to start + 400 + random.nextInt(400)
            }.takeWhile { it.second < TALK_MINUTES * 60_000L }.toList()
        }

        /** The talk stream: 5 min of 16-bit 8 kHz mono, quiet but for tone bursts (the speech). It plays without a decoder. */
        private val talkWav: ByteArray by lazy {
            val rate = 8000
            val samples = rate * 60 * TALK_MINUTES
            val out = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            out.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(samples * 2)
            val noise = java.util.Random(7)
            var burst = 0
            for (i in 0 until samples) {
                val ms = i * 1000L / rate
                while (burst < talkBursts.size && talkBursts[burst].second <= ms) burst++
                val t = i.toDouble() / rate
                val speech = burst < talkBursts.size && ms >= talkBursts[burst].first
                val tone = if (speech) 4000 * Math.sin(2 * Math.PI * 220 * t) + 2000 * Math.sin(2 * Math.PI * 660 * t) else 0.0
                out.putShort((tone + noise.nextInt(61) - 30).toInt().toShort())
            }
            out.array()
        }

        /** The talk stream's subtitles: a line for each burst, coming 0.6 s after it starts. */
        private val talkSrt: String by lazy {
            fun time(ms: Long) = "%02d:%02d:%02d,%03d".format(ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000)
            talkBursts.mapIndexed { i, (a, b) -> "${i + 1}\n${time(a + 600)} --> ${time(b + 600)}\nStand-in talk, line ${i + 1}\n" }
                .joinToString("\n")
        }

        /** The addon's files: stubs/addon under the project (or the stubs.dir system property). */
        fun defaultDir(): File = File(System.getProperty("stubs.dir") ?: "stubs", "addon")

        /** Starts the addon of [dataName] (addon1.json, addon2.json) on [port] (0: a free one) of 127.0.0.1. */
        @JvmStatic
        @JvmOverloads
        fun start(dataName: String = "addon1.json", port: Int = 0, dir: File = defaultDir()): AddonServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = AddonServer(http, dir, File(dir, dataName))
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "addon-stub").apply { isDaemon = true } }
            http.start()
            return server
        }

        /** Runs on its own: `AddonServer [data file] [port]`; prints the manifest URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0) ?: "addon1.json", args.getOrNull(1)?.toInt() ?: 0)
            println("Addon stand-in: ${server.manifestUrl}")
            Thread.currentThread().join()
        }

        /** A catalog extra segment: `search=a%20b&skip=3&genre=Drama`. */
        private fun parseExtra(raw: String): Map<String, String> =
            raw.split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }

        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
        private fun JsonObject.strings(key: String): List<String> = (get(key) as? JsonArray)?.map { it.asString }.orEmpty()
    }
}
