package com.zenvaria.tv.ui.screens.player.mobile

import kotlin.jvm.internal.Lambda

/**
 * Content type for the audio track list: every item has none, the item is
 * still looked up by index.
 */
@Suppress("unused")
private class AudioTrackContentTypeFunction(
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The result is thrown away, but an out-of-range index still throws.
        items[index]
        return null
    }
}
