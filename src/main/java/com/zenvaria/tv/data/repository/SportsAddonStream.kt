package com.zenvaria.tv.data.repository

/** A playable stream of a sports event, resolved from an addon's stream answer. */
data class SportsAddonStream(
    val name: String,
    val url: String,
    val headers: Map<String, String>,
    val isYouTube: Boolean,
    val title: String?
)

/** Drops repeated URLs and puts direct streams before YouTube ones, keeping the addon's order. */
internal fun playbackSportsSources(streams: List<SportsAddonStream>): List<SportsAddonStream> =
    streams.distinctBy { it.url }.sortedBy { it.isYouTube }
