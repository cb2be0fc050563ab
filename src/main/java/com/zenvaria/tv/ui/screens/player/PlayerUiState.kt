package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.SkipInterval

/** What the player screen shows: loading and errors, the streams and subtitles, skip intervals and the title. */
data class PlayerUiState(
    // Playback and loading
    val isLoading: Boolean = true,
    val isSlowLoading: Boolean = false,
    val isStalled: Boolean = false,
    val loadingDetail: PlayerMessage? = null,
    val playerMessage: PlayerMessage? = null,
    val error: PlayerMessage? = null,
    val showErrorDetails: Boolean = false,
    val isSetupError: Boolean = false,
    val savedPosition: Long = 0L,
    // Streams
    val streams: List<StreamSource> = emptyList(),
    val selectedStream: StreamSource? = null,
    val selectedStreamUrl: String? = null,
    val streamSelectionNonce: Int = 0,
    val isLoadingStreams: Boolean = true,
    val streamsSearching: Boolean = false,
    val searchProgressPercent: Float? = null,
    val sourceProgressMessage: PlayerMessage? = null,
    val showSourcePanel: Boolean = false,
    val addonOrderedIds: List<String> = emptyList(),
    // Subtitles
    val subtitles: List<Subtitle> = emptyList(),
    val isLoadingSubtitles: Boolean = false,
    val selectedSubtitle: Subtitle? = null,
    val subtitleSelectionNonce: Int = 0,
    val subtitlePreloadComplete: Boolean = false,
    val subtitlePreloadEnabled: Boolean = true,
    val isFindingBestMatch: Boolean = false,
    val matchLanguageName: String? = null,
    val isAiAvailable: Boolean = false,
    val isAiTranslating: Boolean = false,
    val aiTargetLanguageName: String? = null,
    val isLiveAudioTranslating: Boolean = false,
    val subtitleColor: String = "white",
    // The subtitle size (%) and height above the bottom (%) that the player starts from
    val subtitleSize: Int = 100,
    val subtitleVerticalOffset: Int = 0,
    val subtitleOffset: String = "bottom",
    val subtitleStyle: String = "outline",
    val subtitleFont: String = "default",
    val subtitleStylized: Boolean = false,
    val filterSubtitlesByLanguage: Boolean = false,
    val subtitleRemoveHearingImpaired: Boolean = false,
    // Skip intervals and auto-play settings
    val skipIntervals: List<SkipInterval> = emptyList(),
    val activeSkipInterval: SkipInterval? = null,
    val skipIntervalDismissed: Boolean = false,
    val autoPlayNext: Boolean = true,
    val autoSkipIntro: Boolean = false,
    val autoSkipOutro: Boolean = false,
    // Audio
    val volumeBoostDb: Int = 0,
    val audioDelayMs: Long = 0L,
    val audioNormalization: Boolean = false,
    // Frame-rate matching: "Off", "Start" or "Always"
    val frameRateMatching: String = "Off",
    // Metadata
    val mediaType: MediaType = MediaType.MOVIE,
    val title: String = "",
    val episodeTitle: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val seasonEpisodes: List<Episode> = emptyList(),
    val backdropUrl: String? = null,
    val logoUrl: String? = null,
    val overview: String? = null,
    val releaseYear: String? = null,
    // The subtitle the best match turned on, shown for a few seconds
    val subtitleMatchToast: String? = null,
)
