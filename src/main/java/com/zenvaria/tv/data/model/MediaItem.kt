package com.zenvaria.tv.data.model

/**
 * A title as shown on cards and rows. Every field has a default, so Gson (which builds items from
 * partial JSON) goes through the no-argument constructor and missing fields keep these defaults.
 *
 * [status] carries a prefix for special tiles ("iptv:", "collection:").
 */
data class MediaItem(
    val id: Int = 0,
    val title: String = "",
    val subtitle: String = "",
    val overview: String = "",
    val year: String = "",
    val releaseDate: String? = null,
    val rating: String = "",
    val duration: String = "",
    val imdbRating: String = "",
    val tmdbRating: String = "",
    val mediaType: MediaType = MediaType.MOVIE,
    val image: String = "",
    val backdrop: String? = null,
    val genreIds: List<Int> = emptyList(),
    val character: String = "",
    val originalTitle: String = "",
    val contentRating: String? = null,
    val status: String? = null,
    val isPlaceholder: Boolean = false,
    val isHomeServer: Boolean = false,
    val progress: Int = 0,
    val isWatched: Boolean = false,
    val showPlaybackProgress: Boolean = true,
    val timeRemainingLabel: String? = null,
    val watchedEpisodes: Int? = null,
    val totalEpisodes: Int? = null,
    val nextEpisode: Episode? = null,
    val episodeStill: String? = null,
    val addonNativeId: String? = null,
    val addonNativeAddonId: String? = null,
    val collectionGroup: CollectionGroupKind? = null,
    val collectionTileShape: String? = null,
    val collectionHideTitle: Boolean = false,
    val sourceOrder: Int = 0,
    val addedAt: Long = 0L
)
