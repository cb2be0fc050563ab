package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle

/**
 * One report of a progressive stream search: the streams found so far, out of [totalAddons]
 * planned sources of which [completedAddons] answered. The last report has [isFinal] set.
 */
data class ProgressiveStreamResult(
    val streams: List<StreamSource>,
    val subtitles: List<Subtitle>,
    val completedAddons: Int,
    val totalAddons: Int,
    val isFinal: Boolean
)

/** The streams and subtitles of one finished search, as cached. */
data class StreamResult(
    val streams: List<StreamSource>,
    val subtitles: List<Subtitle>
)

/** How many installed addons a manifest refresh updated and how many failed. */
data class AddonRefreshReport(
    val refreshed: Int,
    val failed: Int
)

/** A content id to ask an addon for, with the label used in logs. */
data class EpisodeIdCandidate(
    val contentId: String,
    val label: String,
    val preferAnimePath: Boolean
)
