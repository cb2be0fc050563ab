// Stand-in for the user's home media server (the Jellyfin/Emby-style server that
// HomeServerRepository signs in to and browses). It answers the calls the repository makes,
// computed from its own small library in stubs/homeserver/library.json:
//   GET  /System/Info/Public                       server name, id, version
//   POST /Users/AuthenticateByName {Username, Pw}   access token (401 on a wrong password)
//   GET  /Users/{userId}/Items?StartIndex=&Limit=&IncludeItemTypes=&SearchTerm=
//                                                   the library, paged (401 without the token)
// Serves on 127.0.0.1 on a free port; run main() to start it by hand.
package stubs.homeserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class HomeServerStub(
    private val libraryFile: File = File(System.getProperty("homeserver.library", "stubs/homeserver/library.json"))
) {
    private data class User(val id: String, val name: String, val password: String)
    private data class Item(
        val id: String,
        val name: String,
        val type: String,
        val year: Int?,
        val tmdb: String?,
        val imdb: String?
    )

    private val gson = Gson()
    private val library: JsonObject = JsonParser.parseString(libraryFile.readText()).asJsonObject
    private val users = library.getAsJsonArray("users").map { gson.fromJson(it, User::class.java) }
    private val items = library.getAsJsonArray("items").map { gson.fromJson(it, Item::class.java) }
    private val tokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(port: Int = 0): HomeServerStub {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, mapOf("error" to e.toString()))
            }
        }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "/System/Info/Public" -> reply(
                exchange,
                200,
                mapOf(
                    "ServerName" to library.get("serverName").asString,
                    "Id" to library.get("serverId").asString,
                    "Version" to library.get("version").asString
                )
            )
            path == "/Users/AuthenticateByName" && exchange.requestMethod == "POST" -> {
                val body = JsonParser.parseString(exchange.requestBody.bufferedReader().readText()).asJsonObject
                val name = body.get("Username")?.asString.orEmpty()
                val password = body.get("Pw")?.asString.orEmpty()
                val user = users.firstOrNull { it.name.equals(name, ignoreCase = true) && it.password == password }
                if (user == null) {
                    reply(exchange, 401, mapOf("error" to "Invalid username or password"))
                    return
                }
                val token = UUID.randomUUID().toString().replace("-", "")
                tokens[token] = user.id
                // The reply holds only the token, the server id and the user's id and name. The
                // real servers also send the session and the user's full record.
                reply(
                    exchange,
                    200,
                    mapOf(
                        "AccessToken" to token,
                        "ServerId" to library.get("serverId").asString,
                        "User" to mapOf("Id" to user.id, "Name" to user.name)
                    )
                )
            }
            // Recursive and ParentId are not read here, so every library item can come back.
            // Jellyfin and Emby, without Recursive=true or a ParentId, list only the user's
            // top-level library folders.
            path.startsWith("/Users/") && path.endsWith("/Items") -> {
                val userId = path.removePrefix("/Users/").removeSuffix("/Items")
                if (tokens[tokenOf(exchange)] != userId) {
                    reply(exchange, 401, mapOf("error" to "Unauthorized"))
                    return
                }
                val types = query["IncludeItemTypes"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
                val term = query["SearchTerm"]?.trim().orEmpty()
                // SortBy and SortOrder are ignored, and matches always come sorted by lowercased
                // name. The real servers order results by those parameters.
                val matching = items
                    .filter { types == null || it.type in types }
                    .filter { term.isEmpty() || it.name.contains(term, ignoreCase = true) }
                    .sortedBy { it.name.lowercase() }
                val start = query["StartIndex"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                val limit = query["Limit"]?.toIntOrNull()?.coerceAtLeast(0) ?: matching.size
                val page = matching.drop(start).take(limit).map { item ->
                    val providerIds = buildMap {
                        item.tmdb?.let { put("Tmdb", it) }
                        item.imdb?.let { put("Imdb", it) }
                    }
                    mapOf(
                        "Id" to item.id,
                        "Name" to item.name,
                        "Type" to item.type,
                        "ProductionYear" to item.year,
                        "ServerId" to library.get("serverId").asString,
                        "ProviderIds" to providerIds
                    )
                }
                reply(exchange, 200, mapOf("Items" to page, "TotalRecordCount" to matching.size, "StartIndex" to start))
            }
            else -> reply(exchange, 404, mapOf("error" to "Not found: $path"))
        }
    }

    // The token comes in X-Emby-Token or as Token="…" inside the Authorization header.
    private fun tokenOf(exchange: HttpExchange): String? {
        // Only these two headers carry the token here. A token sent in the api_key query
        // parameter, which Jellyfin and Emby also accept, gets a 401.
        exchange.requestHeaders.getFirst("X-Emby-Token")?.let { return it }
        val auth = exchange.requestHeaders.getFirst("Authorization") ?: return null
        return Regex("Token=\"([^\"]*)\"").find(auth)?.groupValues?.get(1)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            val name = part.substringBefore('=')
            val value = part.substringAfter('=', "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = HomeServerStub().start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("Home server stand-in at ${stub.baseUrl}")
        }
    }
}
