package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

/**
 * One "Continue watching" card: a title in progress ([progress] percent, position and duration
 * in seconds) or, for a show, the next episode up ([isNextUp]). [updatedAt] is epoch ms.
 */
data class ContinueWatchingItem(
    val id: Int,
    val title: String,
    val mediaType: MediaType,
    val progress: Int,
    val positionSeconds: Long = 0L,
    val durationSeconds: Long = 0L,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val year: String = "",
    val isNextUp: Boolean = false,
    val updatedAt: Long = 0L,
    val totalAired: Int = 0,
    val completedCount: Int = 0,
    val posterPath: String? = null,
    val backdropPath: String? = null,
    val episodeStillPath: String? = null,
    val streamInfoHash: String? = null,
    val streamAddonId: String? = null,
    val streamSource: String? = null
) {
    val season: Int? get() = seasonNumber
    val episode: Int? get() = episodeNumber
    val updatedAtMs: Long get() = updatedAt

    fun toMediaItem(): MediaItem = MediaItem(
        id = id,
        title = title,
        mediaType = mediaType,
        year = year,
        image = posterPath.orEmpty(),
        backdrop = backdropPath,
        progress = progress,
        episodeStill = episodeStillPath,
        watchedEpisodes = completedCount.takeIf { totalAired > 0 },
        totalEpisodes = totalAired.takeIf { it > 0 },
        subtitle = if (seasonNumber != null && episodeNumber != null) {
            "S${seasonNumber}E${episodeNumber}" + (episodeTitle?.let { " · $it" } ?: "")
        } else "",
        addedAt = updatedAt
    )
}

/** A continue-watching [item] with the Trakt time it was last active (ISO 8601). */
data class ContinueWatchingCandidate(val item: ContinueWatchingItem, val lastActivityAt: String)
