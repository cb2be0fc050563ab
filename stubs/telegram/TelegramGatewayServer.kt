/*
 * Every known file is answered with the same short clip, and each search answer is marked
 * complete, whereas a real gateway sends the requested file's own content.
 */
package stubs.telegram

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Stand-in for the Telegram gateway TelegramRepository talks to, on 127.0.0.1. `GET /search?q=`
 * answers the files of its data file (files.json) whose name or caption holds every word of the
 * query; `GET /file/{chatId}/{messageId}` sends the stand-in addon's short clip for a known file
 * and 404 otherwise.
 */
class TelegramGatewayServer private constructor(private val server: HttpServer, private val dir: File) {
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private val files = JsonParser.parseString(File(dir, "files.json").readText()).asJsonObject
        .getAsJsonArray("files").map { it.asJsonObject }

    fun stop() = server.stop(0)

    private fun words(text: String) = text.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
            when {
                path == listOf("search") -> {
                    val query = exchange.requestURI.rawQuery.orEmpty().split('&')
                        .firstOrNull { it.startsWith("q=") }?.let { URLDecoder.decode(it.substring(2), "UTF-8") }.orEmpty()
                    val wanted = words(query)
                    val results = files.filter { file ->
                        val have = words("${file.get("fileName").asString} ${file.get("caption").asString}").toSet()
                        wanted.isNotEmpty() && wanted.all { it in have }
                    }
                    val body = Gson().toJson(mapOf("complete" to true, "results" to results)).toByteArray()
                    exchange.responseHeaders.add("Content-Type", "application/json")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                }
                path.size == 3 && path[0] == "file" &&
                    files.any { it.get("chatId").asString == path[1] && it.get("messageId").asString == path[2] } -> {
                    val clip = File(dir, "../addon/media/clip.mp4")
                    exchange.responseHeaders.add("Content-Type", "video/mp4")
                    exchange.sendResponseHeaders(200, clip.length())
                    clip.inputStream().use { it.copyTo(exchange.responseBody) }
                }
                else -> exchange.sendResponseHeaders(404, -1)
            }
        }
    }

    companion object {
        fun defaultDir(): File = File(System.getProperty("stubs.dir") ?: "stubs", "telegram")

        /** Starts the gateway on [port] (0: a free one) of 127.0.0.1. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, dir: File = defaultDir()): TelegramGatewayServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = TelegramGatewayServer(http, dir)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "telegram-stub").apply { isDaemon = true } }
            http.start()
            return server
        }

        /** Runs on its own: `TelegramGatewayServer [port]`; prints the gateway address. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 0)
            println("Telegram gateway stand-in: ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
