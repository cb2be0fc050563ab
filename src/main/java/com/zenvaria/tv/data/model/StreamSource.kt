package com.zenvaria.tv.data.model

/** Playback hints an addon gives with a stream. */
data class StreamBehaviorHints(
    val notWebReady: Boolean? = null,
    val bingeGroup: String? = null,
    val cached: Boolean? = null,
    val filename: String? = null,
    val videoSize: Long? = null,
    val headers: Map<String, String>? = null
)

/** A playable source of a title, as found by an addon (or the home server, Telegram, IPTV VOD). */
data class StreamSource(
    val name: String = "",
    val title: String? = null,
    val url: String? = null,
    val infoHash: String? = null,
    val fileIdx: Int? = null,
    val quality: String? = null,
    val size: String? = null,
    val source: String? = null,
    val addonId: String? = null,
    val addonName: String? = null,
    val behaviorHints: StreamBehaviorHints? = null,
    val subtitles: List<Subtitle> = emptyList()
)
