/*
 * Describes one IPTV playlist source: M3U address, EPG addresses, enabled flag and nullable
 * per-category import switches.
 */
package com.zenvaria.tv.data.repository

data class IptvPlaylistEntry(
    val id: String,
    val name: String,
    val m3uUrl: String,
    val epgUrl: String = "",
    val enabled: Boolean = true,
    val epgUrls: List<String> = emptyList(),
    val importLiveTv: Boolean? = true,
    val importVod: Boolean? = true,
    val importSeries: Boolean? = true
)
