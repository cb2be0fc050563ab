package com.zenvaria.tv.ui.screens.tv.live

// Maps each channel id to its position in the collapsed list.
internal suspend fun loadChannelIndex(
    collapsed: List<EnrichedChannel>
): HashMap<String, Int> {
    // Presized to the list length to avoid rehashing.
    val map = HashMap<String, Int>(collapsed.size)
    // Duplicate ids keep the last index, since later writes overwrite.
    collapsed.forEachIndexed { index, channel -> map[channel.id] = index }
    return map
}
