/*
 * Maps a list index to the content type that contentType gives for that category.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlin.jvm.internal.Lambda

class LiveTvGroupHomeContentTypeFn(
    private val contentType: (LiveCategory) -> Any?,
    private val items: List<LiveCategory>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
