package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.data.model.Review

/** What the details screen shows for one title. */
data class DetailsUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val item: MediaItem? = null,
    val logoUrl: String? = null,
    val trailerKey: String? = null,
    val imdbId: String? = null,
    val episodes: List<Episode> = emptyList(),
    val episodeProgress: Map<EpisodeIdentity, EpisodePlaybackProgress> = emptyMap(),
    /** Watched to total episodes per season. */
    val seasonProgress: Map<Int, Pair<Int, Int>> = emptyMap(),
    val currentSeason: Int = 1,
    val totalSeasons: Int = 0,
    val selectedEpisodeIndex: Int = 0,
    val playSeason: Int? = null,
    val playEpisode: Int? = null,
    val playTmdbSeason: Int? = null,
    val playTmdbEpisode: Int? = null,
    val playLabel: String? = null,
    val playPositionMs: Long = 0L,
    val isInWatchlist: Boolean = false,
    val cast: List<CastMember> = emptyList(),
    val reviews: List<Review> = emptyList(),
    val similar: List<MediaItem> = emptyList(),
    val collectionItems: List<MediaItem> = emptyList(),
    val showEpisodeRatings: Boolean = true,
    val spoilerBlurEnabled: Boolean = false,
    val showPersonModal: Boolean = false,
    val person: PersonDetails? = null,
    val isLoadingPerson: Boolean = false,
    /** Streams found by the background prefetch (and Telegram's search). */
    val streams: List<com.zenvaria.tv.data.model.StreamSource> = emptyList()
)

/** A resume point from the watch history: the episode (shows) and where to start. */
data class ResumeInfo(val season: Int?, val episode: Int?, val label: String, val positionMs: Long)

/** What the Play button starts. */
data class PlayTarget(val season: Int?, val episode: Int?, val label: String, val positionMs: Long?)

/** Writes of a load that only land while the screen still shows the title the load was for. */
object LoadDetails {
    fun isCurrentRequest(vm: DetailsViewModel, mediaId: Int, mediaType: com.zenvaria.tv.data.model.MediaType): Boolean =
        vm.currentMediaId == mediaId && vm.currentMediaType == mediaType

    fun updateState(
        vm: DetailsViewModel,
        mediaId: Int,
        mediaType: com.zenvaria.tv.data.model.MediaType,
        update: (DetailsUiState) -> DetailsUiState
    ) {
        if (isCurrentRequest(vm, mediaId, mediaType)) vm._uiState.value = update(vm._uiState.value)
    }
}
