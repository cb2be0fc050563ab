/*
 * Bundles what the home screen shows at once: the billboard and featured items, their trailer
 * settings, and an optional live channel preview with its own player.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.media3.exoplayer.ExoPlayer
import com.zenvaria.tv.data.model.MediaItem

data class NetflixHomeContent(
    val billboardItem: MediaItem?,
    val billboardLogoUrl: String?,
    val billboardTrailerKey: String?,
    val featuredItem: MediaItem?,
    val cardTrailerKey: String?,
    val cardTrailerDelayMs: Long,
    val trailerVolume: Float,
    val featuredOverview: String? = null,
    val channelPreviewPlayer: ExoPlayer? = null,
    val channelPreviewItem: MediaItem? = null
)
