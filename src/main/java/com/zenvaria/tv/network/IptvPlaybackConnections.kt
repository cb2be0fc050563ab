package com.zenvaria.tv.network

import java.util.concurrent.Executors
import okhttp3.OkHttpClient

/**
 * Ends live playback's connections to the IPTV provider, so they stop counting against the
 * provider's connection limit when the player goes away.
 */
class IptvPlaybackConnections {
    /**
     * Cancels every call of [client] and closes its idle connections, on a background thread
     * (closing sockets must not run on the main thread).
     */
    fun cancelAllAsync(client: OkHttpClient) {
        closer.execute {
            client.dispatcher.cancelAll()
            client.connectionPool.evictAll()
        }
    }

    private companion object {
        val closer = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "iptv-connection-closer").apply { isDaemon = true }
        }
    }
}
