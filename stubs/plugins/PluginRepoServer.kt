// Stand-in for a CloudStream-style extension repository and the site its extensions search,
// answering the calls the app's plugin loader makes, computed from stubs/plugins/catalog.json:
//   GET /repo.json                  the repository (name, description, plugin lists)
//   GET /plugins.json               its extensions, each with the URL of its file
//   GET /files/<internalName>.cs3   the extension file, a zip made per request: manifest.json
//                                   (entry class stubs.plugins.StandInCatalogPlugin) and
//                                   standin.json (this server's address, the extension's types)
//   GET /search?q=&types=           the catalog titles whose title holds every word of q
// Serves on 127.0.0.1 on a free port; run main() to start it by hand.
package stubs.plugins

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class PluginRepoServer(
    private val dataFile: File = File(System.getProperty("plugins.catalog", "stubs/plugins/catalog.json"))
) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    val repositoryUrl: String
        get() = "$baseUrl/repo.json"

    fun start(port: Int = 0): PluginRepoServer {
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

    private fun plugins() = data.getAsJsonArray("plugins").map { it.asJsonObject }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "/repo.json" -> reply(
                exchange, 200,
                mapOf(
                    "name" to data.get("name").asString,
                    "description" to data.get("description").asString,
                    "manifestVersion" to 1,
                    "pluginLists" to listOf("plugins.json")
                )
            )
            path == "/plugins.json" -> reply(exchange, 200, plugins().map { p ->
                val internalName = p.get("internalName").asString
                mapOf(
                    "internalName" to internalName,
                    "name" to p.get("name").asString,
                    "url" to "$baseUrl/files/$internalName.cs3",
                    "version" to p.get("version").asInt,
                    "apiVersion" to 1,
                    "status" to 1,
                    "description" to p.get("description").asString,
                    "authors" to p.getAsJsonArray("authors").map { it.asString },
                    "language" to p.get("language").asString,
                    "tvTypes" to p.getAsJsonArray("tvTypes").map { it.asString },
                    "repositoryUrl" to repositoryUrl
                )
            })
            path.startsWith("/files/") && path.endsWith(".cs3") -> {
                val internalName = path.removePrefix("/files/").removeSuffix(".cs3")
                val plugin = plugins().firstOrNull { it.get("internalName").asString == internalName }
                if (plugin == null) {
                    reply(exchange, 404, mapOf("error" to "No extension $internalName"))
                    return
                }
                val bytes = extensionFile(plugin)
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            path == "/search" -> {
                val words = query["q"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
                val types = query["types"]?.split(',')?.filter { it.isNotBlank() }
                val titles = data.getAsJsonArray("titles").map { it.asJsonObject }.filter { t ->
                    val title = t.get("title").asString.lowercase()
                    words.isNotEmpty() && words.all { it in title } &&
                        (types == null || t.get("type").asString in types)
                }
                reply(exchange, 200, titles.map { t ->
                    mapOf(
                        "id" to t.get("id").asString,
                        "title" to t.get("title").asString,
                        "year" to t.get("year").asInt,
                        "type" to t.get("type").asString,
                        "poster" to "$baseUrl/poster/${t.get("id").asString}.png"
                    )
                })
            }
            else -> reply(exchange, 404, mapOf("error" to "Not found: $path"))
        }
    }

    /**
     * The file is a zip holding only manifest.json and standin.json, with no compiled code. A
     * CloudStream .cs3 file also carries the extension's classes (classes.dex). Here
     * pluginClassName names stubs.plugins.StandInCatalogPlugin, which is not inside the file.
     */
    private fun extensionFile(plugin: JsonObject): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(gson.toJson(mapOf(
                "pluginClassName" to StandInCatalogPlugin::class.java.name,
                "name" to plugin.get("name").asString,
                "version" to plugin.get("version").asInt,
                "requiresResources" to false
            )).toByteArray())
            zip.closeEntry()
            zip.putNextEntry(ZipEntry("standin.json"))
            zip.write(gson.toJson(mapOf(
                "name" to plugin.get("name").asString,
                "mainUrl" to baseUrl,
                "tvTypes" to plugin.getAsJsonArray("tvTypes").map { it.asString }
            )).toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            URLDecoder.decode(part.substringBefore('='), "UTF-8") to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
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
            val stub = PluginRepoServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("Extension repository stand-in at ${stub.repositoryUrl}")
        }
    }
}
