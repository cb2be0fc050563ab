/*
 * Content-type lambda for a lazy list: reads items[index], so bad indexes throw, then always
 * returns null.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

class SubtitleTrackContentType(
    private val items: List<Subtitle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
