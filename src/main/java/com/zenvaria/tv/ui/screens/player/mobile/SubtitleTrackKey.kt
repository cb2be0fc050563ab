/*
 * Key lambda for a lazy list: passes each index and its subtitle to key.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

class SubtitleTrackKey(
    private val key: (Int, Subtitle) -> Any,
    private val items: List<Subtitle>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
