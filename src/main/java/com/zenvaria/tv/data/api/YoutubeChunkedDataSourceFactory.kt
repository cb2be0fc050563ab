/*
 * A Media3 data source factory whose sources split one logical read into successive ranged HTTP
 * requests of at most chunkSize bytes. open() fetches the first piece, then learns the total size
 * from the Content-Range header or the clen query parameter. read() serves bytes from the current
 * piece and, once it is used up, closes it and opens the next piece at the advanced position. The
 * fields position, remaining, chunkLeft and upstreamOpen are shared by open, read, openChunk and
 * close, and open must run before read.
 */
package com.zenvaria.tv.data.api

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.TransferListener

/**
 * Reads YouTube stream addresses in ranged pieces of [chunkSize] bytes, one HTTP request each
 * (the servers slow down single long reads), and gives them to the player as one stream.
 */
class YoutubeChunkedDataSourceFactory(
    private val chunkSize: Long = DEFAULT_CHUNK_SIZE
) : DataSource.Factory {

    /**
     * Each created source gets its own new HTTP source, so pieces of different streams share no
     * connection state; redirects between http and https are followed.
     */
    override fun createDataSource(): DataSource =
        ChunkedDataSource(
            DefaultHttpDataSource.Factory()
                .setUserAgent(USER_AGENT)
                .setAllowCrossProtocolRedirects(true)
                .createDataSource(),
            chunkSize
        )

    private class ChunkedDataSource(private val upstream: DataSource, private val chunkSize: Long) : DataSource {
        private var spec: DataSpec? = null
        private var position = 0L
        // Bytes still owed to the caller, or LENGTH_UNSET while unknown; it is filled in by open
        // once a total size is found.
        private var remaining = C.LENGTH_UNSET.toLong()
        private var totalLength = C.LENGTH_UNSET.toLong()
        // Bytes still expected from the current piece; zero makes the next read close it and open
        // the following piece.
        private var chunkLeft = 0L
        // Keeps close from being sent to the upstream twice.
        private var upstreamOpen = false

        override fun addTransferListener(transferListener: TransferListener) =
            upstream.addTransferListener(transferListener)

        // Returns the requested length if one was given. Otherwise it returns total minus start,
        // for example 5,000,000 − 1,000,000 = 4,000,000, which is also stored in remaining so the
        // last piece is trimmed to fit.
        override fun open(dataSpec: DataSpec): Long {
            spec = dataSpec
            position = dataSpec.position
            remaining = dataSpec.length
            // The first piece must be open before totalFromHeaders runs, since the headers come
            // from its response.
            openChunk()
            totalLength = totalFromHeaders()
            return when {
                dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
                totalLength != C.LENGTH_UNSET.toLong() -> (totalLength - dataSpec.position).also { remaining = it }
                else -> C.LENGTH_UNSET.toLong()
            }
        }

        // With a 1 MiB piece and 64 KiB reads, sixteen reads drain a piece; the seventeenth closes
        // it and opens the next at position 1,048,576.
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            if (remaining == 0L) return C.RESULT_END_OF_INPUT
            if (chunkLeft == 0L) {
                closeUpstream()
                // Stops instead of asking for a range that starts at or past the known end.
                if (totalLength != C.LENGTH_UNSET.toLong() && position >= totalLength) return C.RESULT_END_OF_INPUT
                openChunk()
                // openChunk leaves chunkLeft at zero when the upstream reports an empty range or
                // when spec was cleared by close, so reads after close end here.
                if (chunkLeft == 0L) return C.RESULT_END_OF_INPUT
            }
            // Caps each upstream read at what is left in the piece, so nothing is read past its
            // requested range.
            val n = upstream.read(buffer, offset, minOf(length.toLong(), chunkLeft).toInt())
            if (n == C.RESULT_END_OF_INPUT) {
                // The piece ended early: the stream has no more bytes.
                chunkLeft = 0
                remaining = 0
                return C.RESULT_END_OF_INPUT
            }
            position += n
            chunkLeft -= n
            // Counts down only when the total is known; an unknown remaining stays LENGTH_UNSET.
            if (remaining != C.LENGTH_UNSET.toLong()) remaining -= n
            return n
        }

        private fun openChunk() {
            val base = spec ?: return
            // The piece length is min(chunkSize, remaining); for example, with 300,000 bytes left,
            // the last request asks for 300,000 instead of 1,048,576.
            val length = if (remaining == C.LENGTH_UNSET.toLong()) chunkSize else minOf(chunkSize, remaining)
            val opened = upstream.open(base.buildUpon().setPosition(position).setLength(length).build())
            upstreamOpen = true
            // Uses the smaller of the reported and requested lengths, and falls back to the
            // requested length when the upstream reports none.
            chunkLeft = if (opened == C.LENGTH_UNSET.toLong()) length else minOf(opened, length)
        }

        /** The whole size from `Content-Range: bytes a-b/TOTAL`, else the address's `clen`. */
        private fun totalFromHeaders(): Long {
            // Matches the header name in any case and takes its first value.
            val range = upstream.responseHeaders.entries
                .firstOrNull { it.key.equals("Content-Range", ignoreCase = true) }?.value?.firstOrNull()
            // "bytes 0-1048575/5000000" yields 5000000; a "*" total or a value without a slash
            // parses to null and falls through to clen.
            range?.substringAfter('/', "")?.toLongOrNull()?.let { return it }
            return spec?.uri?.getQueryParameter("clen")?.toLongOrNull() ?: C.LENGTH_UNSET.toLong()
        }

        // The flag is cleared before close, so a close that throws is not repeated later.
        private fun closeUpstream() {
            if (upstreamOpen) {
                upstreamOpen = false
                upstream.close()
            }
        }

        // Prefers the upstream's current address, which reflects followed redirects, and falls
        // back to the requested one between pieces.
        override fun getUri(): Uri? = upstream.uri ?: spec?.uri

        override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

        // Clearing spec makes later openChunk calls do nothing.
        override fun close() {
            spec = null
            chunkLeft = 0
            closeUpstream()
        }
    }

    companion object {
        /**
         * 1,048,576 bytes, i.e. 1 MiB per request.
         */
        const val DEFAULT_CHUNK_SIZE = 1L shl 20
        /**
         * Sent as the user agent on every piece request.
         */
        private const val USER_AGENT = "com.google.android.youtube/19.09.37 (Linux; U; Android 11) gzip"
    }
}
