package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.KidsContentFilter

object KidsPaging {
    /** True when fewer than [minVisible] allowed or unknown cards are loaded. */
    fun needsMore(raw: List<MediaItem>, kids: KidsContentFilter.State, minVisible: Int): Boolean {
        if (!kids.isActive) return false
        return raw.count { !it.isPlaceholder && (kids.allows(it) || kids.isUnknown(it)) } < minVisible
    }

    /** Map a kids-row index to a raw row index. Returns [raw.lastIndex] when the filtered tail is reached. */
    fun rawIndex(raw: List<MediaItem>, kids: KidsContentFilter.State, displayedIndex: Int, lookAhead: Int = 0): Int {
        if (!kids.isActive || displayedIndex < 0) return displayedIndex
        // Only allowed items are shown. Unknown items count in needsMore but are not shown here.
        val filtered = raw.filter { kids.allows(it) }
        // Within lookAhead of the last shown card this returns raw.lastIndex. For example, with 10
        // shown and lookAhead 2, index 7 or more gives lastIndex.
        if (displayedIndex >= filtered.size - 1 - lookAhead) return raw.lastIndex
        val target = filtered[displayedIndex]
        return raw.indexOf(target).takeIf { it >= 0 } ?: raw.lastIndex
    }
}
