package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel

/** Where the remote's focus is on the classic TV guide: the top bar, the group list or the channel guide. */
enum class TvFocusZone { SIDEBAR, GROUPS, GUIDE }

/**
 * The channel the guide focuses when entered: the selected channel, else the playing one, else
 * the first (-1 never comes back for a non-empty list).
 */
fun preferredIndexFor(channels: List<IptvChannel>, selectedChannelId: String?, playingChannelId: String?): Int {
    val selected = selectedChannelId?.let { id -> channels.indexOfFirst { it.id == id } } ?: -1
    if (selected >= 0) return selected
    val playing = playingChannelId?.let { id -> channels.indexOfFirst { it.id == id } } ?: -1
    return if (playing >= 0) playing else 0
}
