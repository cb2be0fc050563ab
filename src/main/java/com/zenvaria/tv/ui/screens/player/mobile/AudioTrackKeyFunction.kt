package com.zenvaria.tv.ui.screens.player.mobile

import kotlin.jvm.internal.Lambda

/**
 * Key function for the audio track list: looks up the item at the given
 * index and hands index and item to [key].
 */
@Suppress("unused")
private class AudioTrackKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An index outside items throws here, before key is called.
        val item = items[index]
        return key(index, item)
    }
}
