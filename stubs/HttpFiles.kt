/*
 * A Range header with several ranges or another unit does not match here, so the whole body goes
 * out with 200, which HTTP permits for an ignored Range.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File

/** Serves a file (or bytes) to a stand-in server's request, honouring a `Range: bytes=a-b` header (206/416) as media servers do. */
object HttpFiles {
    fun serve(exchange: HttpExchange, file: File?, contentType: String) {
        if (file == null || !file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        serve(exchange, file.readBytes(), contentType)
    }

    fun serve(exchange: HttpExchange, bytes: ByteArray, contentType: String) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
        if (range == null) {
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val (from, to) = range.destructured
        val last = bytes.size - 1L
        val start = from.toLongOrNull() ?: (bytes.size - (to.toLongOrNull() ?: 0)).coerceAtLeast(0)
        val end = (if (from.isEmpty()) last else to.toLongOrNull() ?: last).coerceAtMost(last)
        if (start > last || start > end) {
            exchange.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
            exchange.sendResponseHeaders(416, -1)
            return
        }
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        exchange.sendResponseHeaders(206, end - start + 1)
        exchange.responseBody.write(bytes, start.toInt(), (end - start + 1).toInt())
    }
}
