package com.zenvaria.tv.data.repository

/** What the player opens for a channel or catch-up programme. */
data class IptvPlaybackTarget(
    val url: String,
    val isHls: Boolean,
    val mimeType: String? = null,
)
