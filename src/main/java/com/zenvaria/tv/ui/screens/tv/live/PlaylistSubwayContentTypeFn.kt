/*
 * Maps a list index to the content type that contentType gives for the provider filter at that
 * index in items.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlin.jvm.internal.Lambda

class PlaylistSubwayContentTypeFn(
    private val contentType: (com.zenvaria.tv.ui.screens.tv.live.TvProviderFilter) -> Any?,
    private val items: List<com.zenvaria.tv.ui.screens.tv.live.TvProviderFilter>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
