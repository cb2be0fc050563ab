package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvConfig

/**
 * Names the IPTV sources the Home favourites row is built from. It changes when an enabled
 * playlist or portal is added, removed, switched off or given another address, and only then.
 */
internal fun iptvFavoriteSourceKey(config: IptvConfig): String =
    (config.playlists.filter { it.enabled }.map { "playlist:${it.id}=${it.m3uUrl}" } +
        config.stalkerPortals.filter { it.enabled }.map { "portal:${it.id}=${it.portalUrl}|${it.macAddress}" })
        .joinToString("\n")
