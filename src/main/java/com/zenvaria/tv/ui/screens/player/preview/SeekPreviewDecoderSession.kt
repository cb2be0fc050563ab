package com.zenvaria.tv.ui.screens.player.preview

import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The one decoder of the active source: created on its first frame, kept for the next ones and
 * closed when another source asks; one frame is decoded at a time.
 */
internal class SeekPreviewDecoderSession {
    private val mutex = Mutex()
    private var identity: String? = null
    private var decoder: SeekPreviewDecoder<*>? = null

    suspend fun <T, R> frameAt(
        identity: String,
        positionMs: Long,
        createDecoder: () -> SeekPreviewDecoder<T>,
        onFrame: (T) -> R,
    ): R = mutex.withLock {
        if (this.identity != identity || decoder == null) {
            decoder?.close()
            decoder = null
            decoder = createDecoder()
            this.identity = identity
        }
        @Suppress("UNCHECKED_CAST")
        val current = decoder as SeekPreviewDecoder<T>
        onFrame(current.frameAt(positionMs).await())
    }

    suspend fun close() = mutex.withLock {
        decoder?.close()
        decoder = null
        identity = null
    }
}
