package com.zenvaria.tv.ui.screens.player.preview

import java.util.concurrent.atomic.AtomicInteger

/** Counts the frame requests that read a source through it, so reads can be told from playback's. */
class SeekPreviewRangeProxy {
    private val requests = AtomicInteger()

    fun beginRequest() {
        requests.incrementAndGet()
    }

    fun endRequest() {
        requests.updateAndGet { (it - 1).coerceAtLeast(0) }
    }
}
