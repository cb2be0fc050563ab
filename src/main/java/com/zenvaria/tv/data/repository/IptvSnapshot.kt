package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext

/**
 * What Live TV shows: every channel of the enabled sources in source order, the guide around
 * [loadedAtMs] per channel id, and the profile's lists. [hiddenGroups] and [groupOrder] hold
 * playlist group keys (PlaylistGroupKey.build(playlistId, group)); [favoriteGroups] too.
 */
data class IptvSnapshot(
    val channels: List<IptvChannel> = emptyList(),
    val nowNext: Map<String, IptvNowNext> = emptyMap(),
    val favoriteChannels: List<String> = emptyList(),
    val favoriteGroups: List<String> = emptyList(),
    val hiddenGroups: Set<String> = emptySet(),
    val groupOrder: List<String> = emptyList(),
    val loadedAtMs: Long = 0L,
)
