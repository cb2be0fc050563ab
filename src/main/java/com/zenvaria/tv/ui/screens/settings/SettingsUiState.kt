/*
 * Models what the settings screen renders and the one-off messages it shows. SettingsUiState is an
 * immutable data class whose defaults serve as the starting state and as the fallback for any
 * unset preference. Changes always come from copy, so each update yields a whole new snapshot.
 * SettingsMessage carries a toast either as a string resource with format arguments or as raw
 * text; orMessage chooses between a server's error text and a resource fallback.
 * finishTraktActivationPolling ends a Trakt device-code wait in one copy: it clears the polling
 * flags and code, and sets the outcome from whether the account is now connected.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogPackManifest
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.updater.UpdateStatus

/** A message the settings screen shows once: a string resource with its format arguments, or plain text. */
sealed class SettingsMessage {
    /**
     * The arguments default to empty, so a message without placeholders needs only the id. For
     * example, Res(id, listOf(name, 3)) carries a name and a count in that order. Because it is a
     * data class, two messages with the same id and arguments are equal. A state flow drops an
     * update whose whole state equals the current one, so an identical message set twice while the
     * first is still shown does not emit again.
     */
    data class Res(val resId: Int, val args: List<Any> = emptyList()) : SettingsMessage()
    /**
     * Raw text that is shown as it is, such as an error message returned by a server. orMessage
     * never builds one from null or blank text; it returns the fallback instead, so a Text made
     * there always has visible content.
     */
    data class Text(val text: String) : SettingsMessage()
}

/** The error text when there is one, else [fallback]. */
fun String?.orMessage(fallback: SettingsMessage): SettingsMessage =
    if (isNullOrBlank()) fallback else SettingsMessage.Text(this)

/** How the last Trakt device-code sign-in ended. */
enum class TraktAuthOutcome { CONNECTED, FAILED }

/** The tabs of the IPTV categories page: live groups, then the Stalker VOD and series catalogs. */
enum class StalkerCategoryTab { LIVE, MOVIES, SERIES }

/** A stream source beside the addons, as the stream-integrations section lists it. */
data class StreamProviderItem(val id: String, val name: String, val enabled: Boolean)

/** Polling for a Trakt token stopped (approved, refused or expired); [message] tells the user why. */
fun finishTraktActivationPolling(state: SettingsUiState, message: SettingsMessage?): SettingsUiState =
    state.copy(
        isTraktPolling = false,
        isTraktCodeLoading = false,
        traktDeviceCode = null,
        traktAuthOutcome = if (state.isTraktAuthenticated) TraktAuthOutcome.CONNECTED else TraktAuthOutcome.FAILED,
        message = message ?: state.message,
        messageType = if (message != null) ToastType.ERROR else state.messageType
    )

/** Everything the settings screen shows. */
data class SettingsUiState(
    // Subtitles and audio
    val contentLanguage: String = "en",
    val subtitleLanguage: String = "",
    val secondarySubtitleLanguage: String = "",
    val audioLanguage: String = "",
    val subtitleSize: Int = 100,
    val subtitleColor: String = "White",
    val subtitleOffset: Int = 0,
    val subtitleStyle: String = "Outline",
    val subtitleFont: String = "Default",
    val subtitleStylized: Boolean = true,
    val filterSubtitlesByLanguage: Boolean = false,
    val useForcedSubtitles: Boolean = false,
    // Playback
    val autoPlayNext: Boolean = true,
    val autoPlaySingleSource: Boolean = true,
    val autoPlayMinQuality: String = "Any",
    val autoPlayMaxQuality: String = "Any",
    val autoPlayMaxSize: String = "Any",
    val frameRateMatchingMode: String = "Off",
    val volumeBoost: Int = 0,
    val dolbyVisionCompatEnabled: Boolean = false,
    val qualityFilters: List<QualityFilterConfig> = emptyList(),
    val customUserAgent: String = "",
    val showLoadingStats: Boolean = false,
    val dnsProvider: String = "System",
    // Trailers and home
    val trailerAutoPlay: Boolean = true,
    val trailerSoundEnabled: Boolean = false,
    val trailerDelay: Int = 3,
    val trailerInCards: Boolean = false,
    val netflixHomeStyle: Boolean = false,
    val watchlistOnHome: Boolean = true,
    val cardLayoutLandscape: Boolean = true,
    // Appearance
    val skipProfileSelection: Boolean = false,
    val oledBlackBackground: Boolean = false,
    val clockFormat: String = "24h",
    val showBudget: Boolean = true,
    val showEpisodeRatings: Boolean = true,
    val animeStructuringStyle: String = "Seasons",
    val smoothScrolling: Boolean = true,
    val spoilerBlurEnabled: Boolean = false,
    val accentColor: String = "Red",
    val guideRowCount: Int = 5,
    // AI subtitles
    val subtitleAiEnabled: Boolean = false,
    val subtitleAiModel: String = "",
    val subtitleAiApiKey: String = "",
    val subtitleAiAutoSelect: Boolean = false,
    val subtitleAiFindBestMatch: Boolean = false,
    val subtitleHearingSync: Boolean = false,
    val subtitlePreloadEnabled: Boolean = false,
    val subtitleRemoveHearingImpaired: Boolean = false,
    // Stream integrations
    val streamSearchMode: StreamSearchMode = StreamSearchMode.PARALLEL,
    val streamProviderItems: List<StreamProviderItem> = emptyList(),
    // Addons and catalogs
    val addons: List<Addon> = emptyList(),
    val isAddonBusy: Boolean = false,
    val catalogs: List<CatalogConfig> = emptyList(),
    val builtInCollectionsEnabled: Boolean = true,
    val isCatalogPackLoading: Boolean = false,
    val pendingCatalogPack: CatalogPackManifest? = null,
    val catalogPackError: String? = null,
    // IPTV
    val iptvPlaylists: List<IptvPlaylistEntry> = emptyList(),
    val iptvStalkerPortals: List<StalkerPortalEntry> = emptyList(),
    val iptvSelectedPlaylistId: String? = null,
    val iptvCategoryTab: StalkerCategoryTab = StalkerCategoryTab.LIVE,
    val iptvHiddenGroups: Set<String> = emptySet(),
    val iptvHiddenVodCategories: Set<String> = emptySet(),
    val iptvHiddenSeriesCategories: Set<String> = emptySet(),
    val iptvSortOrder: String = "provider",
    val iptvLiveGroups: List<String> = emptyList(),
    val iptvCatalogCategories: List<com.zenvaria.tv.data.api.StalkerApi.StalkerCategory> = emptyList(),
    val vodSearchEnabled: Boolean = true,
    val epgVodActionsEnabled: Boolean = true,
    val iptvFavoritesOnHome: Boolean = true,
    val fallbackChannelLogosEnabled: Boolean = true,
    val isIptvRefreshing: Boolean = false,
    /** Bumped when a playlist's group order changes, so the group list is read again. */
    val iptvGroupOrderVersion: Int = 0,
    // Home servers
    val homeServerConnections: List<HomeServerRepository.HomeServerConnection> = emptyList(),
    val isHomeServerTesting: Boolean = false,
    // Accounts
    val isLoggedIn: Boolean = false,
    val accountEmail: String? = null,
    val cloudPairCode: String? = null,
    val isTraktAuthenticated: Boolean = false,
    val traktAuthOutcome: TraktAuthOutcome? = null,
    val isTraktPolling: Boolean = false,
    val isTraktCodeLoading: Boolean = false,
    val traktTokenExpiration: Long? = null,
    val traktDeviceCode: TraktDeviceCode? = null,
    val traktUsername: String? = null,
    val isMdbListConnected: Boolean = false,
    val isMdbListPolling: Boolean = false,
    val isSimklConnected: Boolean = false,
    val isSimklPolling: Boolean = false,
    val simklSyncing: Boolean = false,
    val simklUserCode: String? = null,
    val simklVerificationUrl: String? = null,
    val simklAuthError: String? = null,
    val trackingWatchlistReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val trackingContinueReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val trackingWatchedReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val trackingWriteToTrakt: Boolean = false,
    val trackingWriteToSimkl: Boolean = false,
    // App
    val updateStatus: UpdateStatus? = null,
    val diagnosticsSharingEnabled: Boolean = false,
    val usageStatisticsEnabled: Boolean = false,
    val message: SettingsMessage? = null,
    val messageType: ToastType? = null,
)
