/*
 * Maps a list index to the key that key gives for that category.
 */
package com.zenvaria.tv.ui.screens.tv.live

import kotlin.jvm.internal.Lambda

class LiveTvGroupHomeKeyFn(
    private val key: (LiveCategory) -> Any?,
    private val items: List<LiveCategory>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
