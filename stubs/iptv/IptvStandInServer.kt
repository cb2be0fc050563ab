/*
 * Stand-in for the IPTV providers the app talks to: an M3U playlist with its XMLTV guide, an
 * Xtream Codes style panel (player_api.php, xmltv.php and the /live, /movie, /series, /timeshift
 * stream paths) and a Stalker middleware portal (load.php / portal.php). It serves on
 * 127.0.0.1 at a free port, from its own small data file (provider.json beside this file), and
 * every answer is computed from the request: the guide is laid around the current time, stream
 * and portal links point back at the address the request came in on, credentials, MAC
 * addresses and tokens are checked. Channel streams are a 3-second MPEG-TS clip (clip.ts).
 */
package stubs.iptv

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class IptvStandInServer(private val dataDir: File = File("stubs/iptv")) {
    private val data: JsonObject = JsonParser.parseString(File(dataDir, "provider.json").readText()).asJsonObject
    private val clip: ByteArray = File(dataDir, "clip.ts").readBytes()
    private val gson = Gson()
    private val stalkerTokens = ConcurrentHashMap<String, String>()
    private val playTokens = ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Requests served so far, as "METHOD path?query", for tests that check what the app asked. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    val port: Int get() = server?.address?.port ?: error("not started")
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val username: String get() = account["username"].asString
    val password: String get() = account["password"].asString

    private val account: JsonObject get() = data.getAsJsonObject("account")

    fun start(): IptvStandInServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "iptv-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (t: Throwable) {
                send(exchange, 500, "text/plain", (t.message ?: t.javaClass.name).toByteArray())
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests.add(exchange.requestMethod + " " + path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val host = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        when {
            path == "/playlist.m3u" -> sendText(exchange, "audio/x-mpegurl", playlist(host))
            path == "/epg.xml" || path == "/xmltv.php" -> {
                if (path == "/xmltv.php" && !credentialsOk(query)) return send(exchange, 401, "text/plain", ByteArray(0))
                sendText(exchange, "application/xml", guide(System.currentTimeMillis(), query["tz"] ?: "+0100"))
            }
            path == "/player_api.php" -> sendJson(exchange, playerApi(host, query))
            path.endsWith("/load.php") || path.endsWith("/portal.php") -> stalker(exchange, host, query)
            path.startsWith("/stream/") -> streamIfKnown(exchange, path.removePrefix("/stream/"), channelIds())
            path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/") -> {
                val parts = path.trim('/').split('/')
                if (parts.size != 4 || parts[1] != username || parts[2] != password) {
                    return send(exchange, 403, "text/plain", ByteArray(0))
                }
                val known = when (parts[0]) {
                    "live" -> channelIds()
                    "movie" -> array("movies").map { it.asJsonObject["id"].asString }.toSet()
                    else -> episodeIds()
                }
                streamIfKnown(exchange, parts[3], known)
            }
            path.startsWith("/timeshift/") -> {
                // /timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.ts (start in UTC), for channels
                // whose archive reaches back to that start
                val parts = path.trim('/').split('/')
                if (parts.size != 6 || parts[1] != username || parts[2] != password) {
                    return send(exchange, 403, "text/plain", ByteArray(0))
                }
                val start = runCatching {
                    SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(parts[4])!!.time
                }.getOrNull() ?: return send(exchange, 400, "text/plain", ByteArray(0))
                val now = System.currentTimeMillis()
                val archived = channels().filter { channel ->
                    val days = channel["archiveDays"]?.asInt ?: 0
                    days > 0 && start <= now && start >= now - days * 86_400_000L
                }.map { it["id"].asString }.toSet()
                // The minutes segment (parts[3]) is never read. A channel inside its archive
                // window gets the same whole clip as live, where a catch-up server would play that
                // channel's recording from the given start for that many minutes.
                streamIfKnown(exchange, parts[5], archived)
            }
            path.startsWith("/stalker/play/") -> {
                val id = path.removePrefix("/stalker/play/").substringBefore('.')
                if (playTokens[query["play_token"].orEmpty()] != id) return send(exchange, 403, "text/plain", ByteArray(0))
                // Any id with a matching play_token gets the same shared clip, not the channel or
                // film that the id names.
                send(exchange, 200, "video/mp2t", clip)
            }
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    // ---- M3U and XMLTV ----

    private fun epgIdOf(channel: JsonObject): String {
        val source = channel["epgOf"]?.asString?.let { ref -> channels().first { it["id"].asString == ref } } ?: channel
        return source["name"].asString.lowercase(Locale.US).replace(Regex("[^a-z0-9]+"), ".")
    }

    private fun playlist(host: String): String = buildString {
        append("#EXTM3U url-tvg=\"").append(host).append("/epg.xml\"\n")
        for (channel in channels()) {
            val id = channel["id"].asString
            val name = channel["name"].asString
            append("#EXTINF:-1 tvg-id=\"").append(epgIdOf(channel)).append('"')
            append(" tvg-name=\"").append(name).append('"')
            append(" tvg-logo=\"").append(host).append("/logo/").append(id).append(".png\"")
            append(" tvg-chno=\"").append(channel["number"].asInt).append('"')
            append(" group-title=\"").append(categoryName("liveCategories", channel["category"].asString)).append('"')
            val archive = channel["archiveDays"]?.asInt ?: 0
            if (archive > 0) append(" catchup=\"default\" catchup-days=\"").append(archive).append('"')
            append(',').append(name).append('\n')
            append("#EXTVLCOPT:http-user-agent=IptvStandIn/1.0\n")
            append("$host/stream/$id.ts\n")
        }
    }

    /** Half-hour slots from two hours before [now] to six hours after, titles taken in turn. */
    private fun slots(now: Long, channel: JsonObject): List<Triple<Long, Long, String>> {
        val titles = channel.getAsJsonArray("programmes").map { it.asString }
        if (titles.isEmpty()) return emptyList()
        val halfHour = 30 * 60_000L
        val first = now / halfHour * halfHour - 4 * halfHour
        return (0 until 16).map { i ->
            val start = first + i * halfHour
            Triple(start, start + halfHour, titles[((start / halfHour) % titles.size).toInt()])
        }
    }

    private fun guide(now: Long, offset: String): String = buildString {
        val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT$offset".replace("GMT+0000", "UTC"))
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"iptv-stand-in\">\n")
        val withGuide = channels().filter { it["epgOf"] == null }
        for (channel in withGuide) {
            append("  <channel id=\"").append(epgIdOf(channel)).append("\"><display-name>")
                .append(xml(channel["name"].asString)).append("</display-name></channel>\n")
        }
        for (channel in withGuide) {
            val category = categoryName("liveCategories", channel["category"].asString)
            for ((start, end, title) in slots(now, channel)) {
                append("  <programme start=\"").append(format.format(Date(start)))
                    .append("\" stop=\"").append(format.format(Date(end)))
                    .append("\" channel=\"").append(epgIdOf(channel)).append("\">")
                    .append("<title lang=\"en\">").append(xml(title)).append("</title>")
                    .append("<desc>").append(xml("$title on ${channel["name"].asString}")).append("</desc>")
                    .append("<category>").append(xml(category)).append("</category></programme>\n")
            }
        }
        append("</tv>\n")
    }

    // ---- Xtream ----

    private fun credentialsOk(query: Map<String, String>) =
        query["username"] == username && query["password"] == password

    private fun playerApi(host: String, query: Map<String, String>): JsonElement {
        if (!credentialsOk(query)) {
            return JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
        }
        val category = query["category_id"]
        fun inCategory(item: JsonObject) = category == null || item["category"].asString == category
        return when (query["action"]) {
            null, "" -> JsonObject().apply {
                add("user_info", JsonObject().apply {
                    addProperty("username", username)
                    addProperty("password", password)
                    addProperty("auth", 1)
                    addProperty("status", "Active")
                    // The expiry is always thirty days after the current moment, and is_trial and
                    // active_cons are fixed strings, so active_cons stays "0" however many streams
                    // are open. A real panel reports the account's own expiry and its current
                    // connection count.
                    addProperty("exp_date", (System.currentTimeMillis() / 1000 + 30L * 86_400).toString())
                    addProperty("is_trial", "0")
                    addProperty("active_cons", "0")
                    addProperty("max_connections", account["maxConnections"].asString)
                    add("allowed_output_formats", gson.toJsonTree(listOf("ts", "m3u8")))
                })
                add("server_info", JsonObject().apply {
                    addProperty("url", "127.0.0.1")
                    addProperty("port", port.toString())
                    addProperty("server_protocol", "http")
                    addProperty("timezone", "UTC")
                    addProperty("timestamp_now", System.currentTimeMillis() / 1000)
                })
            }
            "get_live_categories" -> categories("liveCategories")
            "get_vod_categories" -> categories("vodCategories")
            "get_series_categories" -> categories("seriesCategories")
            "get_live_streams" -> JsonArray().apply {
                channels().filter(::inCategory).forEach { ch ->
                    add(JsonObject().apply {
                        addProperty("num", ch["number"].asInt)
                        addProperty("name", ch["name"].asString)
                        addProperty("stream_type", "live")
                        addProperty("stream_id", ch["id"].asString.toInt())
                        addProperty("stream_icon", "$host/logo/${ch["id"].asString}.png")
                        addProperty("epg_channel_id", epgIdOf(ch))
                        addProperty("category_id", ch["category"].asString)
                        addProperty("tv_archive", if ((ch["archiveDays"]?.asInt ?: 0) > 0) 1 else 0)
                        addProperty("tv_archive_duration", ch["archiveDays"]?.asInt ?: 0)
                    })
                }
            }
            "get_vod_streams" -> JsonArray().apply {
                array("movies").map { it.asJsonObject }.filter(::inCategory).forEachIndexed { i, m ->
                    add(JsonObject().apply {
                        addProperty("num", i + 1)
                        addProperty("name", m["name"].asString)
                        addProperty("stream_type", "movie")
                        addProperty("stream_id", m["id"].asString.toInt())
                        addProperty("stream_icon", "$host/poster/${m["id"].asString}.jpg")
                        addProperty("tmdb", m["tmdb"].asString)
                        addProperty("year", m["year"].asString)
                        addProperty("category_id", m["category"].asString)
                        addProperty("container_extension", "ts")
                    })
                }
            }
            "get_series" -> JsonArray().apply {
                array("series").map { it.asJsonObject }.filter(::inCategory).forEachIndexed { i, s ->
                    add(JsonObject().apply {
                        addProperty("num", i + 1)
                        addProperty("name", s["name"].asString)
                        addProperty("series_id", s["id"].asString.toInt())
                        addProperty("cover", "$host/poster/${s["id"].asString}.jpg")
                        addProperty("tmdb", s["tmdb"].asString)
                        addProperty("year", s["year"].asString)
                        addProperty("category_id", s["category"].asString)
                    })
                }
            }
            "get_series_info" -> {
                val series = array("series").map { it.asJsonObject }.firstOrNull { it["id"].asString == query["series_id"] }
                    ?: return JsonArray()
                JsonObject().apply {
                    add("info", JsonObject().apply {
                        addProperty("name", series["name"].asString)
                        addProperty("tmdb", series["tmdb"].asString)
                    })
                    add("episodes", JsonObject().apply {
                        for ((season, count) in series.getAsJsonObject("seasons").entrySet()) {
                            add(season, JsonArray().apply {
                                for (e in 1..count.asInt) add(JsonObject().apply {
                                    addProperty("id", episodeId(series, season.toInt(), e))
                                    addProperty("episode_num", e)
                                    addProperty("season", season.toInt())
                                    addProperty("title", "${series["name"].asString} S${season}E$e")
                                    addProperty("container_extension", "ts")
                                })
                            })
                        }
                    })
                }
            }
            else -> JsonArray()
        }
    }

    private fun episodeId(series: JsonObject, season: Int, episode: Int) =
        (series["id"].asString.toInt() * 1000 + season * 100 + episode).toString()

    private fun episodeIds(): Set<String> = array("series").flatMap { el ->
        val s = el.asJsonObject
        s.getAsJsonObject("seasons").entrySet().flatMap { (season, count) ->
            (1..count.asInt).map { episodeId(s, season.toInt(), it) }
        }
    }.toSet()

    // ---- Stalker portal ----

    private fun stalker(exchange: HttpExchange, host: String, query: Map<String, String>) {
        val cookie = exchange.requestHeaders.getFirst("Cookie").orEmpty()
        val mac = Regex("mac=([^;]+)").find(cookie)?.groupValues?.get(1)
            ?.let { URLDecoder.decode(it, "UTF-8").uppercase(Locale.US) }
        val macs = array("macs").map { it.asString.uppercase(Locale.US) }
        if (mac == null) return sendJson(exchange, JsonObject().apply { addProperty("js", false) }, 401)
        val type = query["type"].orEmpty()
        val action = query["action"].orEmpty()
        if (type == "stb" && action == "handshake") {
            val token = sha1("$mac|${System.identityHashCode(this)}").take(32).uppercase(Locale.US)
            stalkerTokens[token] = mac
            return sendJson(exchange, js(JsonObject().apply { addProperty("token", token) }))
        }
        val bearer = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
        if (stalkerTokens[bearer] != mac) {
            return sendText(exchange, "text/plain", "Authorization failed.", 401)
        }
        val registered = mac in macs
        val answer: JsonElement = when ("$type/$action") {
            "stb/get_profile" -> JsonObject().apply {
                addProperty("id", if (registered) (macs.indexOf(mac) + 1).toString() else null)
                addProperty("status", if (registered) 0 else 1)
                addProperty("mac", mac)
                addProperty("block_msg", if (registered) "" else "MAC address not registered")
            }
            else -> if (!registered) JsonArray() else stalkerContent(host, type, action, query)
        }
        sendJson(exchange, js(answer))
    }

    private fun stalkerContent(host: String, type: String, action: String, query: Map<String, String>): JsonElement {
        val page = (query["p"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        fun stalkerCategories(key: String) = JsonArray().apply {
            for (c in array(key)) add(JsonObject().apply {
                addProperty("id", c.asJsonObject["id"].asString)
                addProperty("title", c.asJsonObject["name"].asString)
                addProperty("alias", c.asJsonObject["name"].asString.lowercase(Locale.US))
            })
        }
        fun channelItem(ch: JsonObject) = JsonObject().apply {
            addProperty("id", ch["id"].asString)
            addProperty("name", ch["name"].asString)
            addProperty("number", ch["number"].asInt.toString())
            addProperty("cmd", "ffrt $host/stalker/ch/${ch["id"].asString}")
            addProperty("tv_genre_id", ch["category"].asString)
            addProperty("logo", "$host/logo/${ch["id"].asString}.png")
            addProperty("xmltv_id", epgIdOf(ch))
            addProperty("tv_archive", if ((ch["archiveDays"]?.asInt ?: 0) > 0) 1 else 0)
        }
        fun paged(items: List<JsonObject>) = JsonObject().apply {
            val perPage = 14
            addProperty("total_items", items.size)
            addProperty("max_page_items", perPage)
            addProperty("selected_item", 0)
            addProperty("cur_page", page)
            add("data", JsonArray().apply { items.drop((page - 1) * perPage).take(perPage).forEach(::add) })
        }
        return when ("$type/$action") {
            "itv/get_genres" -> stalkerCategories("liveCategories")
            "vod/get_categories" -> stalkerCategories("vodCategories")
            "series/get_categories" -> stalkerCategories("seriesCategories")
            "itv/get_all_channels" -> paged(channels().map(::channelItem)).apply { remove("max_page_items") }
            "vod/get_ordered_list" -> paged(array("movies").map { it.asJsonObject }
                .filter { query["category"].isNullOrBlank() || it["category"].asString == query["category"] }
                .map { m ->
                    JsonObject().apply {
                        addProperty("id", m["id"].asString)
                        addProperty("name", m["name"].asString)
                        addProperty("year", m["year"].asString)
                        addProperty("tmdb_id", m["tmdb"].asString)
                        addProperty("category_id", m["category"].asString)
                        addProperty("cmd", "ffmpeg $host/stalker/vod/${m["id"].asString}")
                    }
                })
            "series/get_ordered_list" -> paged(array("series").map { it.asJsonObject }
                .filter { query["category"].isNullOrBlank() || it["category"].asString == query["category"] }
                .map { s ->
                    JsonObject().apply {
                        addProperty("id", s["id"].asString)
                        addProperty("name", s["name"].asString)
                        addProperty("year", s["year"].asString)
                        addProperty("category_id", s["category"].asString)
                        add("series", gson.toJsonTree((1..(s.getAsJsonObject("seasons").size())).toList()))
                    }
                })
            "itv/create_link", "vod/create_link" -> {
                val cmd = URLDecoder.decode(query["cmd"].orEmpty(), "UTF-8")
                val id = cmd.trim().substringAfterLast('/').substringBefore('?').substringBefore('.')
                val token = sha1("$id|${System.nanoTime()}").take(16)
                playTokens[token] = id
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("cmd", "ffmpeg $host/stalker/play/$id.ts?play_token=$token")
                }
            }
            else -> JsonArray()
        }
    }

    // ---- helpers ----

    private fun channels(): List<JsonObject> = array("channels").map { it.asJsonObject }
    private fun channelIds(): Set<String> = channels().map { it["id"].asString }.toSet()
    private fun array(key: String): JsonArray = data.getAsJsonArray(key)

    private fun categoryName(key: String, id: String): String =
        array(key).map { it.asJsonObject }.firstOrNull { it["id"].asString == id }?.get("name")?.asString ?: ""

    private fun categories(key: String) = JsonArray().apply {
        for (c in array(key)) add(JsonObject().apply {
            addProperty("category_id", c.asJsonObject["id"].asString)
            addProperty("category_name", c.asJsonObject["name"].asString)
            addProperty("parent_id", 0)
        })
    }

    private fun streamIfKnown(exchange: HttpExchange, file: String, known: Set<String>) {
        if (file.substringBefore('.') !in known) return send(exchange, 404, "text/plain", ByteArray(0))
        // Every known id gets the same bytes, the three-second clip.ts, with status 200. A real
        // provider streams each channel, film or episode on its own, so here the only difference
        // between requests is whether the id is known (404 otherwise).
        send(exchange, 200, "video/mp2t", clip)
    }

    private fun js(value: JsonElement) = JsonObject().apply { add("js", value) }

    private fun sendJson(exchange: HttpExchange, body: JsonElement, status: Int = 200) =
        send(exchange, status, "application/json", gson.toJson(body).toByteArray())

    private fun sendText(exchange: HttpExchange, type: String, body: String, status: Int = 200) =
        send(exchange, status, "$type; charset=utf-8", body.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        /** Runs the stand-in until the process is stopped, printing its address. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = IptvStandInServer(File(args.firstOrNull() ?: "stubs/iptv")).start()
            println("IPTV stand-in at ${server.baseUrl} (playlist ${server.baseUrl}/playlist.m3u)")
            Thread.currentThread().join()
        }
    }
}
