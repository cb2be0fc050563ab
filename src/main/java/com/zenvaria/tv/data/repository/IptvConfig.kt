package com.zenvaria.tv.data.repository

/**
 * The IPTV sources of the app: the playlists (M3U or Xtream, see [IptvRepository.xtreamPlaylistUrl])
 * and the Stalker portals. [m3uUrl] and [epgUrl] are those of the first enabled playlist.
 */
data class IptvConfig(
    val playlists: List<IptvPlaylistEntry> = emptyList(),
    val stalkerPortals: List<StalkerPortalEntry> = emptyList(),
) {
    val m3uUrl: String get() = playlists.firstOrNull { it.enabled }?.m3uUrl.orEmpty()
    val epgUrl: String get() = playlists.firstOrNull { it.enabled }?.epgUrl.orEmpty()
    val isConfigured: Boolean get() = playlists.any { it.enabled } || stalkerPortals.any { it.enabled }
}
