package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType

/**
 * Arguments passed to the player screen.
 */
data class PlayerScreenArgs(
    val mediaType: MediaType,
    val mediaId: Int,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val tmdbSeasonNumber: Int?,
    val tmdbEpisodeNumber: Int?,
    val kitsuId: Int?,
    val kitsuEpisodeNumber: Int?,
    val imdbId: String?,
    val streamUrl: String?,
    val preferredAddonId: String?,
    val preferredSourceName: String?,
    val preferredBingeGroup: String?,
    val startPositionMs: Long?,
    val isLiveStream: Boolean,
    val onBack: () -> Unit,
    val onPlayNext: (EpisodeIdentity, String?, String?, String?) -> Unit,
)
