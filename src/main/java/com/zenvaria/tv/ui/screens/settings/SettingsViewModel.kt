/*
 * Holds the settings screen's state in one MutableStateFlow and carries out its actions.
 * Coroutines started in init feed that flow from the settings DataStore, installed addons,
 * catalogs, IPTV config, update status and auth state. refreshLocalState reads values kept in
 * SharedPreferences and in repositories, which are not observed, so each action that changes them
 * calls it again or re-reads them itself. Most preference setters only write to the DataStore; the
 * store's collector then reads the change back, so uiState follows storage and not the setter. The
 * local AI-key server and the cloud, Trakt and Simkl sign-in waits keep their socket or job in
 * fields. A new start cancels the old one, and onCleared stops all of them.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogPackManifest
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.model.getEffectivePackId
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.AuthState
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.SimklAuthManager
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.updater.fetchLatestRelease
import com.zenvaria.tv.updater.installDownloadedUpdate
import com.zenvaria.tv.updater.isNewerRelease
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.getSettingsDataStore
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The settings screen's state and actions. Preferences live in the app's settings store and are
 * read back into [uiState]; addons, catalogs, IPTV sources, home servers and accounts go through
 * their repositories.
 */
class SettingsViewModel(
    private val context: Context,
    internal val streamRepository: StreamRepository,
    internal val catalogRepository: CatalogRepository,
    internal val profileManager: ProfileManager,
    internal val traktRepository: TraktRepository,
    internal val traktSyncService: TraktSyncService,
    internal val syncProviderStore: SyncProviderStore,
    internal val simklAuthManager: SimklAuthManager,
    internal val mdbListRepository: MdbListRepository,
    internal val launcherContinueWatchingRepository: LauncherContinueWatchingRepository,
    internal val iptvRepository: IptvRepository,
    internal val homeServerRepository: HomeServerRepository,
    internal val authRepository: AuthRepository,
    internal val cloudSyncRepository: CloudSyncRepository,
    internal val updateStatusManager: UpdateStatusManager,
) : ViewModel() {

    /**
     * Internal, so code elsewhere in the module can change it too. Every change goes through
     * update, which retries its lambda against the newest value, so collectors running at the same
     * time do not overwrite each other's fields.
     */
    internal val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Null while no key server runs. It is a separate flow from uiState, so the server's address
     * and its keyReceived flag come and go without touching settings state.
     */
    private val _aiKeyServerState = MutableStateFlow<AiKeyServerState?>(null)
    val aiKeyServerState: StateFlow<AiKeyServerState?> = _aiKeyServerState.asStateFlow()

    /**
     * The running Simkl PIN wait. It is internal so it can be cancelled from outside this class;
     * startSimklAuth and disconnectSimkl cancel it before replacing or clearing it.
     */
    internal var simklPollingJob: Job? = null
    /**
     * The running Trakt code request and wait. startTraktAuth and cancelTraktAuth cancel it, so
     * only one device-code flow runs at a time.
     */
    private var traktPollingJob: Job? = null
    /**
     * The running cloud pair-code wait. It is cancelled by a new startCloudAuth, by
     * cancelCloudAuth and by onCleared.
     */
    private var cloudPairJob: Job? = null
    /**
     * The DataStore whose keys readPreferences maps onto state. Every put helper writes here, and
     * the collector in init reads each change back.
     */
    private val store = context.getSettingsDataStore()
    private val gson = Gson()
    /**
     * Stream-provider settings: the provider_order key holds a comma-joined list of
     * StreamIntegrationType names, and each enabled_NAME key holds a flag per provider.
     */
    private val integrationPrefs = context.getSharedPreferences("stream_integrations", Context.MODE_PRIVATE)
    /**
     * Quality filters stored as a JSON list, one key per profile (see qualityFiltersKey).
     */
    private val qualityFilterPrefs = context.getSharedPreferences("stream_quality_filters", Context.MODE_PRIVATE)

    /**
     * Each source gets its own coroutine in viewModelScope, so all of them stop when the view
     * model is cleared. They write disjoint fields, except that readPreferences copies only
     * store-backed fields onto the current state.
     */
    init {
        // The current state goes into readPreferences, so fields that do not come from the store
        // (addons, accounts, IPTV) survive every store emission.
        viewModelScope.launch { store.data.collect { prefs -> _uiState.update { readPreferences(it, prefs) } } }
        // Addon changes made through streamRepository.updateAddons reach the screen only through
        // this collector; toggleAddon and removeAddon never set addons themselves.
        viewModelScope.launch { streamRepository.getInstalledAddons().collect { list -> _uiState.update { it.copy(addons = list) } } }
        // Catalog edits save through the repository, and the list reaches uiState only through
        // this flow.
        viewModelScope.launch { catalogRepository.observeCatalogs().collect { list -> _uiState.update { it.copy(catalogs = list) } } }
        viewModelScope.launch {
            // Playlists and portals come from this config flow. The save and move methods for
            // playlists and portals write to the repository and rely on this collector to update
            // the screen.
            iptvRepository.observeConfig().collect { config ->
                _uiState.update {
                    it.copy(iptvPlaylists = config.playlists, iptvStalkerPortals = config.stalkerPortals)
                }
            }
        }
        // Update checks and installs report through updateStatusManager; this collector mirrors
        // that status into uiState for the updates section.
        viewModelScope.launch { updateStatusManager.status.collect { status -> _uiState.update { it.copy(updateStatus = status) } } }
        viewModelScope.launch {
            // Only isLoggedIn comes from this flow. accountEmail and cloudPairCode are set
            // elsewhere.
            authRepository.authState.collect { auth ->
                _uiState.update { it.copy(isLoggedIn = auth is AuthState.Authenticated) }
            }
        }
        // None of these values are observed, so they are read once here. After that, each action
        // that changes them calls refreshLocalState again or re-reads the single field it touched.
        refreshLocalState()
    }

    /** Re-reads what the repositories keep outside the settings store. */
    private fun refreshLocalState() {
        // Read before update, so the store is queried once even if update has to retry its lambda.
        val prefs = syncProviderStore.getTrackingPreferences()
        // All these reads happen inside the update lambda. Each one is a synchronous repository or
        // SharedPreferences call, and none of them is on a background dispatcher.
        _uiState.update {
            it.copy(
                qualityFilters = readQualityFilters(),
                streamProviderItems = readStreamProviders(),
                homeServerConnections = homeServerRepository.getConnections(),
                iptvHiddenGroups = iptvRepository.hiddenGroups(),
                iptvHiddenVodCategories = iptvRepository.hiddenStalkerCategories(StalkerCatalogKind.MOVIES),
                iptvHiddenSeriesCategories = iptvRepository.hiddenStalkerCategories(StalkerCatalogKind.SERIES),
                isTraktAuthenticated = traktRepository.isConnected(),
                traktTokenExpiration = traktRepository.getTokenExpirationDate(),
                isMdbListConnected = mdbListRepository.isConnected(),
                isSimklConnected = simklAuthManager.isConnected(),
                trackingWatchlistReadMode = prefs.watchlistReadMode,
                trackingContinueReadMode = prefs.continueWatchingReadMode,
                trackingWatchedReadMode = prefs.watchedReadMode,
                trackingWriteToTrakt = prefs.writeToTrakt == true,
                trackingWriteToSimkl = prefs.writeToSimkl == true,
            )
        }
    }

    // ----- Preferences kept in the settings store -----

    private fun readPreferences(state: SettingsUiState, p: Preferences): SettingsUiState {
        // A fresh default state, so a missing key falls back to the field's declared default and
        // each default is written in only one place. For example, with no subtitle_size key,
        // subtitleSize becomes 100.
        val d = SettingsUiState()
        // Local lookups by key name. Each returns the stored value or the given default when the
        // key is absent.
        fun b(name: String, default: Boolean) = p[booleanPreferencesKey(name)] ?: default
        fun s(name: String, default: String) = p[stringPreferencesKey(name)] ?: default
        fun i(name: String, default: Int) = p[intPreferencesKey(name)] ?: default
        // Copies onto the incoming state, so only the fields named here are overwritten. A
        // preference read by no line here never reaches uiState, even though its setter writes it.
        return state.copy(
            contentLanguage = s("content_language", d.contentLanguage),
            subtitleLanguage = s("subtitle_language", d.subtitleLanguage),
            secondarySubtitleLanguage = s("secondary_subtitle_language", d.secondarySubtitleLanguage),
            audioLanguage = s("audio_language", d.audioLanguage),
            subtitleSize = i("subtitle_size", d.subtitleSize),
            subtitleColor = s("subtitle_color", d.subtitleColor),
            subtitleOffset = i("subtitle_offset", d.subtitleOffset),
            subtitleStyle = s("subtitle_style", d.subtitleStyle),
            subtitleFont = s("subtitle_font", d.subtitleFont),
            subtitleStylized = b("subtitle_stylized", d.subtitleStylized),
            filterSubtitlesByLanguage = b("filter_subtitles_by_language", d.filterSubtitlesByLanguage),
            useForcedSubtitles = b("use_forced_subtitles", d.useForcedSubtitles),
            autoPlayNext = b("auto_play_next", d.autoPlayNext),
            autoPlaySingleSource = b("auto_play_single_source", d.autoPlaySingleSource),
            autoPlayMinQuality = s("auto_play_min_quality", d.autoPlayMinQuality),
            autoPlayMaxQuality = s("auto_play_max_quality", d.autoPlayMaxQuality),
            autoPlayMaxSize = s("auto_play_max_size", d.autoPlayMaxSize),
            frameRateMatchingMode = s("frame_rate_matching", d.frameRateMatchingMode),
            volumeBoost = i("volume_boost", d.volumeBoost),
            dolbyVisionCompatEnabled = b("dolby_vision_compat", d.dolbyVisionCompatEnabled),
            customUserAgent = s("custom_user_agent", d.customUserAgent),
            showLoadingStats = b("show_loading_stats", d.showLoadingStats),
            dnsProvider = s("dns_provider", d.dnsProvider),
            trailerAutoPlay = b("trailer_auto_play", d.trailerAutoPlay),
            trailerSoundEnabled = b("trailer_sound", d.trailerSoundEnabled),
            trailerDelay = i("trailer_delay", d.trailerDelay),
            trailerInCards = b("trailer_in_cards", d.trailerInCards),
            netflixHomeStyle = b("netflix_home_style", d.netflixHomeStyle),
            watchlistOnHome = b("watchlist_on_home", d.watchlistOnHome),
            cardLayoutLandscape = b("card_layout_landscape", d.cardLayoutLandscape),
            skipProfileSelection = b("skip_profile_selection", d.skipProfileSelection),
            oledBlackBackground = b("oled_black_background", d.oledBlackBackground),
            clockFormat = s("clock_format", d.clockFormat),
            showBudget = b("show_budget", d.showBudget),
            showEpisodeRatings = b("show_episode_ratings", d.showEpisodeRatings),
            animeStructuringStyle = s("anime_structuring_style", d.animeStructuringStyle),
            smoothScrolling = b("smooth_scrolling", d.smoothScrolling),
            spoilerBlurEnabled = b("spoiler_blur", d.spoilerBlurEnabled),
            accentColor = s("accent_color", d.accentColor),
            guideRowCount = i("guide_row_count", d.guideRowCount),
            subtitleAiEnabled = b("subtitle_ai_enabled", d.subtitleAiEnabled),
            subtitleAiModel = s("subtitle_ai_model", d.subtitleAiModel),
            subtitleAiApiKey = s("subtitle_ai_api_key", d.subtitleAiApiKey),
            subtitleAiAutoSelect = b("subtitle_ai_auto_select", d.subtitleAiAutoSelect),
            subtitleAiFindBestMatch = b("subtitle_ai_find_best_match", d.subtitleAiFindBestMatch),
            subtitleHearingSync = b("subtitle_hearing_sync", d.subtitleHearingSync),
            subtitlePreloadEnabled = b("subtitle_preload", d.subtitlePreloadEnabled),
            subtitleRemoveHearingImpaired = b("subtitle_remove_hi", d.subtitleRemoveHearingImpaired),
            streamSearchMode = StreamSearchMode.entries.firstOrNull { it.name == p[stringPreferencesKey("stream_search_mode")] }
                ?: d.streamSearchMode,
            builtInCollectionsEnabled = b("built_in_collections", d.builtInCollectionsEnabled),
            iptvSortOrder = s("iptv_sort_order", d.iptvSortOrder),
            vodSearchEnabled = b("iptv_vod_search", d.vodSearchEnabled),
            epgVodActionsEnabled = b("iptv_epg_vod_actions", d.epgVodActionsEnabled),
            iptvFavoritesOnHome = b("iptv_favorites_on_home", d.iptvFavoritesOnHome),
            fallbackChannelLogosEnabled = b("iptv_fallback_logos", d.fallbackChannelLogosEnabled),
            diagnosticsSharingEnabled = b("diagnostics_sharing", d.diagnosticsSharingEnabled),
            usageStatisticsEnabled = b("usage_statistics", d.usageStatisticsEnabled),
        )
    }

    /**
     * The write is fire-and-forget and does not change uiState. The UI changes only when
     * store.data emits, so reading uiState right after a put may still show the old value.
     */
    private fun putBoolean(name: String, value: Boolean) {
        viewModelScope.launch { store.edit { it[booleanPreferencesKey(name)] = value } }
    }

    /**
     * The string counterpart of putBoolean, with the same asynchronous read-back through the store
     * collector.
     */
    private fun putString(name: String, value: String) {
        viewModelScope.launch { store.edit { it[stringPreferencesKey(name)] = value } }
    }

    /**
     * The int counterpart of putBoolean. The key name must match the one readPreferences reads
     * with intPreferencesKey.
     */
    private fun putInt(name: String, value: Int) {
        viewModelScope.launch { store.edit { it[intPreferencesKey(name)] = value } }
    }

    /** The option after [current] in [options], wrapping round; an unknown value starts over. */
    private fun <T> next(options: List<T>, current: T): T = options[(options.indexOf(current) + 1) % options.size]

    /**
     * The values are stored exactly as passed; only setCustomUserAgent and setSubtitleAiApiKey
     * trim their input first.
     */
    fun setContentLanguage(code: String) = putString("content_language", code)
    fun setSubtitleLanguage(code: String) = putString("subtitle_language", code)
    fun setSecondarySubtitleLanguage(code: String) = putString("secondary_subtitle_language", code)
    fun setAudioLanguage(code: String) = putString("audio_language", code)
    fun setDnsProvider(name: String) = putString("dns_provider", name)
    /**
     * Trimmed, so stray spaces from a text field are not stored; an all-space entry is stored as
     * an empty string.
     */
    fun setCustomUserAgent(value: String) = putString("custom_user_agent", value.trim())
    fun setSubtitleAiModel(model: String) = putString("subtitle_ai_model", model)
    /**
     * Trimmed before storing. The AI-key web page also calls this method, so keys typed by hand
     * and keys sent from a phone are saved the same way.
     */
    fun setSubtitleAiApiKey(key: String) = putString("subtitle_ai_api_key", key.trim())

    /**
     * Each cycle reads the current value from uiState and stores the next option. For example, 125
     * moves to 150, and 200 wraps to 75. A stored value not in the list, such as 110, has an
     * indexOf of -1, so the cycle starts over at 75.
     */
    fun cycleSubtitleSize() = putInt("subtitle_size", next(listOf(75, 100, 125, 150, 200), _uiState.value.subtitleSize))
    /**
     * The same wrap-around: Green goes back to White, and any unknown colour name goes to White.
     */
    fun cycleSubtitleColor() = putString("subtitle_color", next(listOf("White", "Yellow", "Cyan", "Green"), _uiState.value.subtitleColor))
    fun cycleSubtitleOffset() = putInt("subtitle_offset", next(listOf(0, 5, 10, 15, 20), _uiState.value.subtitleOffset))
    fun cycleSubtitleStyle() = putString("subtitle_style", next(listOf("Outline", "Shadow", "Background"), _uiState.value.subtitleStyle))
    fun cycleSubtitleFont() = putString("subtitle_font", next(listOf("Default", "Sans", "Serif", "Mono"), _uiState.value.subtitleFont))
    fun toggleSubtitleStylized() = putBoolean("subtitle_stylized", !_uiState.value.subtitleStylized)
    /**
     * QUALITIES is shared by the minimum and the maximum, but each cycles on its own, so nothing
     * here keeps the minimum at or below the maximum.
     */
    fun cycleAutoPlayMinQuality() = putString("auto_play_min_quality", next(QUALITIES, _uiState.value.autoPlayMinQuality))
    fun cycleAutoPlayMaxQuality() = putString("auto_play_max_quality", next(QUALITIES, _uiState.value.autoPlayMaxQuality))
    /**
     * The options are display strings stored as they are, with Any first, so the cycle returns to
     * Any after 20 GB.
     */
    fun cycleAutoPlayMaxSize() = putString("auto_play_max_size", next(listOf("Any", "2 GB", "5 GB", "10 GB", "20 GB"), _uiState.value.autoPlayMaxSize))
    fun cycleFrameRateMatchingMode() = putString("frame_rate_matching", next(listOf("Off", "Start", "Always"), _uiState.value.frameRateMatchingMode))
    fun cycleClockFormat() = putString("clock_format", next(listOf("24h", "12h"), _uiState.value.clockFormat))
    fun cycleAnimeStructuringStyle() = putString("anime_structuring_style", next(listOf("Seasons", "Absolute"), _uiState.value.animeStructuringStyle))
    fun cycleAccentColor() = putString("accent_color", next(listOf("Red", "Blue", "Green", "Purple", "Orange"), _uiState.value.accentColor))
    /**
     * Steps through 0 to 12 in threes and then back to 0; a stored value outside the list restarts
     * at 0.
     */
    fun cycleVolumeBoost() = putInt("volume_boost", next(listOf(0, 3, 6, 9, 12), _uiState.value.volumeBoost))
    fun cycleTrailerDelay() = putInt("trailer_delay", next(listOf(0, 1, 3, 5, 10), _uiState.value.trailerDelay))
    fun cycleGuideRowCount() = putInt("guide_row_count", next(listOf(3, 4, 5, 6, 8), _uiState.value.guideRowCount))
    /**
     * The new value comes from uiState, so two quick presses before the store emits both write the
     * same value.
     */
    fun toggleCardLayoutMode() = putBoolean("card_layout_landscape", !_uiState.value.cardLayoutLandscape)

    /**
     * Plain setters. Each key here must match the one readPreferences reads, or the stored value
     * never shows on screen.
     */
    fun setFilterSubtitlesByLanguage(enabled: Boolean) = putBoolean("filter_subtitles_by_language", enabled)
    fun setUseForcedSubtitles(enabled: Boolean) = putBoolean("use_forced_subtitles", enabled)
    fun setAutoPlayNext(enabled: Boolean) = putBoolean("auto_play_next", enabled)
    fun setAutoPlaySingleSource(enabled: Boolean) = putBoolean("auto_play_single_source", enabled)
    fun setTrailerAutoPlay(enabled: Boolean) = putBoolean("trailer_auto_play", enabled)
    fun setTrailerSoundEnabled(enabled: Boolean) = putBoolean("trailer_sound", enabled)
    fun setSkipProfileSelection(enabled: Boolean) = putBoolean("skip_profile_selection", enabled)
    fun setOledBlackBackground(enabled: Boolean) = putBoolean("oled_black_background", enabled)
    fun setShowBudget(enabled: Boolean) = putBoolean("show_budget", enabled)
    fun setShowEpisodeRatings(enabled: Boolean) = putBoolean("show_episode_ratings", enabled)
    fun setSmoothScrolling(enabled: Boolean) = putBoolean("smooth_scrolling", enabled)
    fun setSpoilerBlurEnabled(enabled: Boolean) = putBoolean("spoiler_blur", enabled)
    fun setShowLoadingStats(enabled: Boolean) = putBoolean("show_loading_stats", enabled)
    fun setSubtitleAiEnabled(enabled: Boolean) = putBoolean("subtitle_ai_enabled", enabled)
    fun setSubtitleAiAutoSelect(enabled: Boolean) = putBoolean("subtitle_ai_auto_select", enabled)
    fun setSubtitleAiFindBestMatch(enabled: Boolean) = putBoolean("subtitle_ai_find_best_match", enabled)
    fun setSubtitleHearingSync(enabled: Boolean) = putBoolean("subtitle_hearing_sync", enabled)
    fun setSubtitlePreloadEnabled(enabled: Boolean) = putBoolean("subtitle_preload", enabled)
    fun setDolbyVisionCompatEnabled(enabled: Boolean) = putBoolean("dolby_vision_compat", enabled)
    fun setSubtitleRemoveHearingImpaired(enabled: Boolean) = putBoolean("subtitle_remove_hi", enabled)
    fun setTrailerInCards(enabled: Boolean) = putBoolean("trailer_in_cards", enabled)
    fun setNetflixHomeStyle(enabled: Boolean) = putBoolean("netflix_home_style", enabled)
    fun setWatchlistOnHome(enabled: Boolean) = putBoolean("watchlist_on_home", enabled)
    fun setVodSearchEnabled(enabled: Boolean) = putBoolean("iptv_vod_search", enabled)
    fun setEpgVodActionsEnabled(enabled: Boolean) = putBoolean("iptv_epg_vod_actions", enabled)
    fun setIptvFavoritesOnHome(enabled: Boolean) = putBoolean("iptv_favorites_on_home", enabled)
    fun setFallbackChannelLogosEnabled(enabled: Boolean) = putBoolean("iptv_fallback_logos", enabled)
    fun setDiagnosticsSharingEnabled(enabled: Boolean) = putBoolean("diagnostics_sharing", enabled)
    fun setUsageStatisticsEnabled(enabled: Boolean) = putBoolean("usage_statistics", enabled)
    /**
     * Like the other toggles, it writes the opposite of the current state; the change reaches the
     * screen when the store emits.
     */
    fun toggleBuiltInCollections() = putBoolean("built_in_collections", !_uiState.value.builtInCollectionsEnabled)
    fun setIptvSortOrder(order: String) = putString("iptv_sort_order", order)

    /**
     * Clears the type together with the message, so a later message never shows with a stale type.
     */
    fun dismissMessage() = _uiState.update { it.copy(message = null, messageType = null) }

    /**
     * Replaces any message still showing, so only the newest is kept.
     */
    private fun showMessage(message: SettingsMessage, type: ToastType) =
        _uiState.update { it.copy(message = message, messageType = type) }

    // ----- AI subtitles -----

    private var aiKeyServer: java.net.ServerSocket? = null

    /**
     * Opens the local page where a phone on the same network types the AI key; its address shows
     * at [aiKeyServerState], which also tells when a key was received (and saved).
     */
    fun startAiKeyServer() {
        // Stops any running server first, so at most one socket is open and its state is reset
        // before the new address is published.
        stopAiKeyServer()
        // Tries the fixed AI_KEY_PORT first. If that bind fails, for example because the port is
        // taken, port 0 lets the system pick a free port. If both fail, nothing starts and the
        // state stays null.
        val server = runCatching { java.net.ServerSocket(AI_KEY_PORT) }.recoverCatching { java.net.ServerSocket(0) }.getOrNull() ?: return
        aiKeyServer = server
        // The address combines the first non-loopback IPv4 address with the actually bound port,
        // so it is right even after the fallback to port 0.
        _aiKeyServerState.value = AiKeyServerState(isActive = true, serverUrl = "http://${localAddress()}:${server.localPort}/")
        // Clients are handled one at a time on the IO dispatcher. The loop ends when accept
        // throws, which is what happens once stopAiKeyServer closes the socket.
        viewModelScope.launch(Dispatchers.IO) {
            while (!server.isClosed) {
                // When accept fails, getOrNull returns null and the loop breaks. Closing the
                // server ends the loop this way.
                val client = runCatching { server.accept() }.getOrNull() ?: break
                // use closes each client socket after its answer. Errors, including read timeouts,
                // are swallowed, so one bad request does not end the loop.
                runCatching { client.use { answerAiKeyRequest(it) } }
            }
        }
    }

    /** GET shows a form for the key; a POST of `key=…` saves it. */
    private fun answerAiKeyRequest(client: java.net.Socket) {
        // A 5-second read timeout keeps a silent client from holding the loop forever. The timeout
        // throws, and the runCatching above catches it.
        client.soTimeout = 5000
        val input = client.getInputStream().bufferedReader(Charsets.UTF_8)
        // For example, POST / HTTP/1.1. The line is empty when the client closes without sending
        // anything, and then the request is answered as a GET.
        val requestLine = input.readLine().orEmpty()
        // Header lines are read up to the first empty line, which ends an HTTP header block; end
        // of stream also stops the read.
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }.toList()
        // The header name is matched case-insensitively. A missing or non-numeric length gives 0,
        // so no body is read.
        val length = headers.firstOrNull { it.startsWith("content-length:", ignoreCase = true) }?.substringAfter(':')?.trim()?.toIntOrNull() ?: 0
        // The body is capped at 8192 chars. Reading repeats until the buffer is full or the stream
        // ends, because a single read may return fewer chars than asked for.
        val body = CharArray(length.coerceIn(0, 8192)).also { buf -> var n = 0; while (n < buf.size) { val r = input.read(buf, n, buf.size - n); if (r < 0) break; n += r } }
        // Only a POST can carry a key. The body is split into pairs on & and on the first =, the
        // first pair named key wins, and its value is URL-decoded and trimmed. For example,
        // key=ab%2B1 gives ab+1. Any other method gives an empty key.
        val key = if (requestLine.startsWith("POST ")) String(body).split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "key" }?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8").trim() }.orEmpty() else ""
        // An empty key saves nothing. A received key is stored through setSubtitleAiApiKey. If the
        // server was stopped meanwhile, the state is null and the update leaves it null.
        if (key.isNotEmpty()) {
            setSubtitleAiApiKey(key)
            _aiKeyServerState.update { it?.copy(keyReceived = true) }
        }
        // After a save the page shows a confirmation; otherwise it shows a form that posts a field
        // named key back to the same address, which the parsing above reads.
        val page = if (key.isNotEmpty()) "<p>${context.getString(R.string.settings_ai_key_received)}</p>"
        else "<form method=\"post\"><label>${context.getString(R.string.settings_ai_key)} <input name=\"key\" autocomplete=\"off\"></label> <button>OK</button></form>"
        // The page is encoded before the header is written, so Content-Length counts bytes and not
        // chars; Kotlin's toByteArray uses UTF-8 by default.
        val bytes = "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>$page</body></html>".toByteArray()
        client.getOutputStream().apply {
            // Every answer is 200 and asks the client to close, which matches the
            // one-request-per-connection loop above.
            write("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    /**
     * Closing the socket makes the blocked accept throw, which ends the loop; errors on close are
     * ignored.
     */
    fun stopAiKeyServer() {
        runCatching { aiKeyServer?.close() }
        aiKeyServer = null
        // Null hides the address and the received flag; startAiKeyServer relies on this reset
        // before it publishes a new address.
        _aiKeyServerState.value = null
    }

    /**
     * Scans every interface's addresses in the order the system returns them and takes the first
     * non-loopback IPv4 address. Any error, or no such address, falls back to 127.0.0.1.
     */
    private fun localAddress(): String = runCatching {
        java.net.NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is java.net.Inet4Address }?.hostAddress
    }.getOrNull() ?: "127.0.0.1"

    // ----- Quality filters (read by StreamRepository.applyQualityRegexFilters) -----

    private fun qualityFiltersKey() = "filters_${profileManager.getProfileIdSync()}"

    /**
     * The profile's JSON list. A missing key or unparseable JSON gives an empty list rather than
     * an error.
     */
    private fun readQualityFilters(): List<QualityFilterConfig> =
        qualityFilterPrefs.getString(qualityFiltersKey(), null)?.let { json ->
            runCatching { gson.fromJson<List<QualityFilterConfig>>(json, object : TypeToken<List<QualityFilterConfig>>() {}.type) }.getOrNull()
        }.orEmpty()

    /**
     * Stores the whole list and mirrors it into uiState at once, because these SharedPreferences
     * are not observed.
     */
    private fun saveQualityFilters(filters: List<QualityFilterConfig>) {
        qualityFilterPrefs.edit().putString(qualityFiltersKey(), gson.toJson(filters)).apply()
        _uiState.update { it.copy(qualityFilters = filters) }
    }

    /** Adds a filter, or replaces the one with [id]; an invalid pattern is refused. */
    fun saveQualityFilter(id: String?, deviceName: String, regexPattern: String): Boolean {
        // A blank pattern, or one that Kotlin's Regex cannot compile, is refused with an error
        // message and false, and nothing is stored.
        if (regexPattern.isBlank() || runCatching { Regex(regexPattern) }.isFailure) {
            showMessage(SettingsMessage.Res(R.string.settings_quality_filter_invalid), ToastType.ERROR)
            return false
        }
        // Works on the stored list rather than uiState, so an edit always starts from what is
        // saved for the current profile.
        val current = readQualityFilters()
        // A null id, or one not stored, matches nothing, so the filter is added as new.
        val existing = current.firstOrNull { it.id == id }
        // An edit keeps its id and enabled flag. A new filter gets a random UUID and starts
        // enabled. Only the device name is trimmed.
        val filter = QualityFilterConfig(existing?.id ?: UUID.randomUUID().toString(), deviceName.trim(), regexPattern, existing?.enabled ?: true)
        // An edit replaces the filter in place and keeps its position; a new filter goes at the
        // end.
        saveQualityFilters(if (existing != null) current.map { if (it.id == id) filter else it } else current + filter)
        return true
    }

    /**
     * Matched by id in the stored list, so a stale filter object from the UI still flips the saved
     * entry. An unknown id leaves the list as it is.
     */
    fun toggleQualityFilter(filter: QualityFilterConfig) =
        saveQualityFilters(readQualityFilters().map { if (it.id == filter.id) it.copy(enabled = !it.enabled) else it })

    /**
     * Removes every stored filter with that id and saves the rest.
     */
    fun deleteQualityFilter(filter: QualityFilterConfig) = saveQualityFilters(readQualityFilters().filterNot { it.id == filter.id })

    /** This device's name, offered for a new filter. */
    fun deviceName(): String = Build.MODEL.orEmpty()

    // ----- Stream integrations -----

    private fun readStreamProviders(): List<StreamProviderItem> {
        // The saved order as names. Blank pieces from empty or trailing commas are dropped.
        val order = integrationPrefs.getString("provider_order", null)?.split(',')?.filter { it.isNotBlank() }.orEmpty()
        // Types in the saved order come first, in that order. The others go last in enum order,
        // because sortedBy is stable. For example, with types A, B, C and a saved order of just C,
        // the result is C, A, B.
        val types = StreamIntegrationType.entries.sortedBy { type -> order.indexOf(type.name).let { if (it < 0) Int.MAX_VALUE else it } }
        // The enum name serves as both id and label. A provider with no enabled_ key counts as
        // enabled.
        return types.map { type ->
            StreamProviderItem(type.name, type.name, integrationPrefs.getBoolean("enabled_${type.name}", true))
        }
    }

    /**
     * Stored by enum name; readPreferences maps an unknown or missing name back to the default
     * mode.
     */
    fun setStreamSearchMode(mode: StreamSearchMode) = putString("stream_search_mode", mode.name)

    /**
     * An id not in the current list is ignored. The flag written is the opposite of what the
     * screen shows, and the list is then re-read from SharedPreferences.
     */
    fun toggleStreamProvider(id: String) {
        val item = _uiState.value.streamProviderItems.firstOrNull { it.id == id } ?: return
        integrationPrefs.edit().putBoolean("enabled_$id", !item.enabled).apply()
        _uiState.update { it.copy(streamProviderItems = readStreamProviders()) }
    }

    fun moveStreamProviderUp(id: String) = moveStreamProvider(id, -1)
    fun moveStreamProviderDown(id: String) = moveStreamProvider(id, 1)

    /**
     * Reorders the ids as shown and saves the full order. After the first move, every current
     * provider has an explicit position.
     */
    private fun moveStreamProvider(id: String, delta: Int) {
        val ids = _uiState.value.streamProviderItems.map { it.id }.toMutableList()
        val from = ids.indexOf(id)
        val to = from + delta
        // An unknown id, or a move past either end, is ignored and saves nothing.
        if (from < 0 || to !in ids.indices) return
        // For example, with [A, B, C], moving C up removes it from index 2 and inserts it at index
        // 1, giving [A, C, B].
        ids.add(to, ids.removeAt(from))
        integrationPrefs.edit().putString("provider_order", ids.joinToString(",")).apply()
        _uiState.update { it.copy(streamProviderItems = readStreamProviders()) }
    }

    // ----- Stremio addons -----

    /** Installs the addon at [url]; a URL that is no addon URL is refused with a message. */
    fun installAddon(url: String, onDone: (Boolean) -> Unit = {}) {
        // Normalisation that throws, or that returns null, means the input is refused;
        // onDone(false) then runs at once, before any coroutine starts.
        val normalized = runCatching { streamRepository.normalizeAddonInputUrl(url) }.getOrNull()
        if (normalized == null) {
            showMessage(SettingsMessage.Res(R.string.settings_addon_invalid_url), ToastType.ERROR)
            onDone(false)
            return
        }
        // Set before launching and cleared after either outcome, so the busy state covers the
        // whole install.
        _uiState.update { it.copy(isAddonBusy = true) }
        viewModelScope.launch {
            // runCatching also catches cancellation, so the failure branch rethrows
            // CancellationException. When cancelled, neither the busy reset nor onDone runs.
            val result = runCatching { streamRepository.installAddonFromUrl(normalized) }
            result.onSuccess { addon -> showMessage(SettingsMessage.Res(R.string.settings_addon_installed, listOf(addon.name)), ToastType.SUCCESS) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    // A non-blank error text from the repository is shown as it is; otherwise the
                    // generic install-failed text is shown.
                    showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_addon_install_failed)), ToastType.ERROR)
                }
            _uiState.update { it.copy(isAddonBusy = false) }
            // Called after the busy flag is cleared, with true only when the install returned an
            // addon.
            onDone(result.isSuccess)
        }
    }

    fun toggleAddon(id: String) {
        // The transform runs on the repository's list, not on uiState. The screen changes when
        // getInstalledAddons emits.
        viewModelScope.launch { streamRepository.updateAddons { list -> list.map { if (it.id == id) it.copy(isEnabled = !it.isEnabled) else it } } }
    }

    fun removeAddon(id: String) {
        // Drops every addon with that id. The id also goes to updateAddons as excludeSessionIds.
        viewModelScope.launch { streamRepository.updateAddons(excludeSessionIds = setOf(id)) { list -> list.filterNot { it.id == id } } }
    }

    fun refreshAddons() {
        // Same busy pattern as installAddon: on before the launch, off after success or failure.
        _uiState.update { it.copy(isAddonBusy = true) }
        viewModelScope.launch {
            // Success and failure each show a message. Failure reuses the install-failed text as
            // its fallback, and cancellation is rethrown.
            runCatching { streamRepository.refreshInstalledAddons() }
                .onSuccess { showMessage(SettingsMessage.Res(R.string.settings_addons_refreshed), ToastType.SUCCESS) }
                .onFailure { e -> if (e is CancellationException) throw e; showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_addon_install_failed)), ToastType.ERROR) }
            _uiState.update { it.copy(isAddonBusy = false) }
        }
    }

    // ----- Catalogs -----

    private fun updateCatalogs(transform: (List<CatalogConfig>) -> List<CatalogConfig>) {
        // The transform gets the stored list from the repository, not uiState. The observeCatalogs
        // collector then brings the saved list to the screen.
        viewModelScope.launch { catalogRepository.saveCatalogs(transform(catalogRepository.getCatalogs())) }
    }

    /** Adds the catalog at [url] (an addon catalog or list URL) as a row titled [title]. */
    fun addCatalog(url: String, title: String) {
        val trimmed = url.trim()
        // Only http and https addresses are accepted. Trimming happens first, so leading spaces do
        // not cause a refusal.
        if (!(trimmed.startsWith("http://") || trimmed.startsWith("https://"))) {
            showMessage(SettingsMessage.Res(R.string.settings_catalog_invalid_url), ToastType.ERROR)
            return
        }
        // An addon catalog's address (…/catalog/TYPE/ID.json) is kept as the addon and "TYPE/ID",
        // as the home's addon rows read it.
        val addonCatalog = Regex("^(.*)/catalog/([^/]+)/([^/]+?)(?:/[^/]*)?\\.json$").find(trimmed.substringBefore('?'))
        // For a URL ending in …/catalog/movie/top.json?x=1, the query is cut off before matching;
        // sourceUrl becomes the part before /catalog and sourceRef becomes movie/top. In
        // …/catalog/movie/top/genre=Action.json the extra segment is dropped and the ID is still
        // top. A URL that does not match keeps its full text as sourceUrl with a null sourceRef. A
        // blank title falls back to the last path segment without its query, or to the whole URL
        // when that segment is empty.
        val catalog = CatalogConfig(
            id = "custom_" + UUID.randomUUID().toString().take(8),
            title = title.trim().ifBlank { trimmed.substringAfterLast('/').substringBefore('?').ifBlank { trimmed } },
            sourceType = when {
                "trakt.tv" in trimmed -> CatalogSourceType.TRAKT
                "mdblist.com" in trimmed -> CatalogSourceType.MDBLIST
                "simkl.com" in trimmed -> CatalogSourceType.SIMKL
                else -> CatalogSourceType.ADDON
            },
            sourceUrl = addonCatalog?.groupValues?.get(1) ?: trimmed,
            sourceRef = addonCatalog?.let { it.groupValues[2] + "/" + it.groupValues[3] }
        )
        // New catalogs go at the end of the stored list.
        updateCatalogs { it + catalog }
    }

    fun renameCatalog(id: String, title: String) {
        // A blank title is ignored, so a catalog keeps a visible name; other titles are trimmed.
        if (title.isBlank()) return
        updateCatalogs { list -> list.map { if (it.id == id) it.copy(title = title.trim()) else it } }
    }

    fun moveCatalogUp(id: String) = moveCatalog(id, -1)
    fun moveCatalogDown(id: String) = moveCatalog(id, 1)

    /**
     * The same move as the stream providers, but applied to the stored catalog list inside
     * updateCatalogs.
     */
    private fun moveCatalog(id: String, delta: Int) = updateCatalogs { list ->
        val from = list.indexOfFirst { it.id == id }
        val to = from + delta
        // An unknown id or a move past either end returns the list unchanged, and that list is
        // still saved.
        if (from < 0 || to !in list.indices) list else list.toMutableList().apply { add(to, removeAt(from)) }
    }

    /**
     * Clears both pack fields on that catalog only; the rest of its pack is left alone.
     */
    fun unpackCatalog(id: String) = updateCatalogs { list -> list.map { if (it.id == id) it.copy(packId = null, packName = null) else it } }

    fun removeCatalog(id: String) = updateCatalogs { list -> list.filterNot { it.id == id } }

    /**
     * Removes every catalog whose getEffectivePackId equals packId, including ones added under
     * that pack by importCatalogPack.
     */
    fun removeCatalogPack(packId: String) = updateCatalogs { list -> list.filterNot { it.getEffectivePackId() == packId } }

    /** Reads the pack manifest at [url]; the pack waits in [SettingsUiState.pendingCatalogPack] for confirmation. */
    fun loadCatalogPack(url: String) {
        // Clears any earlier pending pack and error, so the dialog shows only this request's
        // result.
        _uiState.update { it.copy(isCatalogPackLoading = true, pendingCatalogPack = null, catalogPackError = null) }
        viewModelScope.launch {
            // fresh = true is passed to fetchUrl. Both a failed fetch and JSON that does not parse
            // end as null.
            val manifest = runCatching { catalogRepository.fetchUrl(url.trim(), fresh = true) }.getOrNull()
                ?.let { runCatching { gson.fromJson(it, CatalogPackManifest::class.java) }.getOrNull() }
            _uiState.update {
                // A manifest with no catalogs counts as a failure too. The error is resolved to
                // text here, because catalogPackError holds a String rather than a
                // SettingsMessage.
                if (manifest == null || manifest.catalogs.isEmpty()) {
                    it.copy(isCatalogPackLoading = false, catalogPackError = context.getString(R.string.settings_catalog_pack_failed))
                } else {
                    // A blank manifest id is replaced by the trimmed URL, so the pack always has
                    // an id that importCatalogPack can match against stored catalogs.
                    it.copy(isCatalogPackLoading = false, pendingCatalogPack = manifest.copy(id = manifest.id.ifBlank { url.trim() }))
                }
            }
        }
    }

    /**
     * Resets all three pack fields, so the dialog closes whether it showed a pack, an error or a
     * spinner.
     */
    fun dismissCatalogPack() = _uiState.update { it.copy(isCatalogPackLoading = false, pendingCatalogPack = null, catalogPackError = null) }

    /** Adds the confirmed pack's catalogs as one pack, replacing an earlier import of it. */
    fun importCatalogPack(manifest: CatalogPackManifest) {
        // Closes the confirmation before the save starts, so the dialog does not stay open while
        // saving.
        dismissCatalogPack()
        viewModelScope.launch {
            val packId = manifest.id
            val name = manifest.name.ifBlank { packId }
            // Catalogs from an earlier import of the same pack are dropped first, so a re-import
            // replaces them rather than adding copies. For example, a 3-catalog pack imported
            // twice still leaves 3.
            val current = catalogRepository.getCatalogs().filterNot { it.getEffectivePackId() == packId }
            // Every catalog is stamped with the pack's id and name and is marked as not
            // preinstalled. A blank pack name falls back to the id.
            val added = manifest.catalogs.map { it.copy(packId = packId, packName = name, isPreinstalled = false) }
            catalogRepository.saveCatalogs(current + added)
            // The message's arguments are the pack name and the number of catalogs added, in that
            // order.
            showMessage(SettingsMessage.Res(R.string.settings_catalog_pack_imported, listOf(name, added.size)), ToastType.SUCCESS)
        }
    }

    // ----- IPTV -----

    fun saveIptvPlaylists(playlists: List<IptvPlaylistEntry>) {
        // Saves the whole list; the observeConfig collector brings it back into uiState.
        viewModelScope.launch { iptvRepository.savePlaylists(playlists) }
    }

    /**
     * Adds the playlist typed in the IPTV source dialog, or replaces the one at [index]; an Xtream
     * account ([user] not blank) becomes its playlist URL.
     */
    fun saveIptvPlaylist(index: Int, name: String, url: String, epgUrl: String, user: String, pass: String,
                         importLiveTv: Boolean, importVod: Boolean, importSeries: Boolean) {
        // A blank URL saves nothing, so every stored playlist has an address.
        if (url.isBlank()) return
        // A non-blank user name turns the server address and credentials into a playlist URL
        // through xtreamPlaylistUrl. The password is passed untrimmed, while the address and user
        // name are trimmed.
        val m3uUrl = if (user.isNotBlank()) IptvRepository.xtreamPlaylistUrl(url.trim(), user.trim(), pass) else url.trim()
        val list = _uiState.value.iptvPlaylists
        // An index outside the current list, such as -1, finds nothing, so the entry is added
        // rather than replaced.
        val existing = list.getOrNull(index)
        // An edited playlist keeps its id and enabled flag. The first playlist ever added takes
        // PRIMARY_PLAYLIST_ID; later ones get an id from the current time in milliseconds.
        val entry = IptvPlaylistEntry(
            id = existing?.id ?: if (list.isEmpty()) IptvRepository.PRIMARY_PLAYLIST_ID else "playlist-${System.currentTimeMillis()}",
            name = name.trim().ifBlank { existing?.name ?: "IPTV" },
            m3uUrl = m3uUrl,
            epgUrl = epgUrl.trim(),
            enabled = existing?.enabled ?: true,
            importLiveTv = importLiveTv,
            importVod = importVod,
            importSeries = importSeries,
        )
        // Replaces the entry at the same index, or appends the new one, and saves the whole list.
        saveIptvPlaylists(if (existing != null) list.toMutableList().apply { set(index, entry) } else list + entry)
    }

    fun openIptvCategories(playlistId: String) {
        // Opening always starts on the live tab, with the catalog categories of any earlier
        // playlist cleared, before the groups load.
        _uiState.update { it.copy(iptvSelectedPlaylistId = playlistId, iptvCategoryTab = StalkerCategoryTab.LIVE, iptvCatalogCategories = emptyList()) }
        refreshIptvLiveGroups()
    }

    fun setIptvCategoryTab(tab: StalkerCategoryTab) {
        // Cleared first, so categories from the previous tab do not show while the new ones load.
        _uiState.update { it.copy(iptvCategoryTab = tab, iptvCatalogCategories = emptyList()) }
        // With no open playlist the tab still changes, but nothing is fetched.
        val playlistId = _uiState.value.iptvSelectedPlaylistId ?: return
        val kind = when (tab) {
            StalkerCategoryTab.MOVIES -> StalkerCatalogKind.MOVIES
            StalkerCategoryTab.SERIES -> StalkerCatalogKind.SERIES
            // The live tab has no Stalker kind. It hands off to refreshIptvLiveGroups and returns,
            // so only the two catalog tabs fetch categories.
            StalkerCategoryTab.LIVE -> return refreshIptvLiveGroups()
        }
        viewModelScope.launch {
            // A failed fetch shows its message and yields no categories; cancellation is rethrown
            // rather than shown.
            val categories = runCatching { iptvRepository.stalkerCategories(playlistId, kind) }.getOrElse { e ->
                if (e is CancellationException) throw e
                showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_iptv_refresh_failed)), ToastType.ERROR)
                emptyList()
            }
            // Applied only if the same tab and playlist are still open, so a slow answer for a tab
            // the user has left does not overwrite the current one.
            _uiState.update { if (it.iptvCategoryTab == tab && it.iptvSelectedPlaylistId == playlistId) it.copy(iptvCatalogCategories = categories) else it }
        }
    }

    /** The live groups of the open playlist in the user's order. */
    private fun refreshIptvLiveGroups() {
        // Runs only while a playlist is open; there is nothing to list otherwise.
        val playlistId = _uiState.value.iptvSelectedPlaylistId ?: return
        viewModelScope.launch {
            // Groups come from the loaded channels: a playlist not loaded yet is loaded first.
            val groups = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                // No groups yet means the channels have not been loaded. A snapshot load is tried
                // once, with its errors ignored, and the groups are asked for again; an empty
                // result stays empty.
                iptvRepository.orderedGroups(playlistId).ifEmpty {
                    runCatching { iptvRepository.loadSnapshot() }
                    iptvRepository.orderedGroups(playlistId)
                }
            }
            // Dropped if another playlist was opened in the meantime.
            _uiState.update { if (it.iptvSelectedPlaylistId == playlistId) it.copy(iptvLiveGroups = groups) else it }
        }
    }

    /** A touch drag moved [group] from [from] to [to] in the open playlist's group list. */
    fun dragIptvGroup(playlistId: String, group: String, from: Int, to: Int) = moveIptvGroup(playlistId, group, to - from)

    /**
     * A step of one row. dragIptvGroup uses the same path with the difference between the two
     * positions, for example from 2 to 5 gives a delta of 3.
     */
    fun moveIptvGroupUp(playlistId: String, group: String) = moveIptvGroup(playlistId, group, -1)
    fun moveIptvGroupDown(playlistId: String, group: String) = moveIptvGroup(playlistId, group, 1)

    /**
     * The order lives in the repository. The version bump tells the screen that the order changed,
     * and the groups are then read again in their new order.
     */
    private fun moveIptvGroup(playlistId: String, group: String, delta: Int) {
        viewModelScope.launch {
            // The version bump and re-read come after this call, so the re-read sees the moved
            // group.
            iptvRepository.moveGroup(playlistId, group, delta)
            _uiState.update { it.copy(iptvGroupOrderVersion = it.iptvGroupOrderVersion + 1) }
            refreshIptvLiveGroups()
        }
    }

    /**
     * Same sequence as a move: repository first, then the version bump, then the re-read.
     */
    fun resetIptvGroupOrder(playlistId: String) {
        viewModelScope.launch {
            iptvRepository.resetGroupOrder(playlistId)
            _uiState.update { it.copy(iptvGroupOrderVersion = it.iptvGroupOrderVersion + 1) }
            refreshIptvLiveGroups()
        }
    }

    /**
     * Hides or shows every group of the playlist in one call, using the repository's current group
     * list.
     */
    fun setAllIptvGroupsVisible(playlistId: String, visible: Boolean) {
        viewModelScope.launch {
            iptvRepository.setGroupsHidden(playlistId, iptvRepository.orderedGroups(playlistId), !visible)
            // hiddenGroups is re-read whole, not just for this playlist, because uiState holds a
            // single set.
            _uiState.update { it.copy(iptvHiddenGroups = iptvRepository.hiddenGroups()) }
        }
    }

    /**
     * The repository flips the group's hidden flag, and the set shown on screen is then re-read.
     */
    fun toggleIptvHiddenGroup(playlistId: String, group: String) {
        viewModelScope.launch {
            iptvRepository.toggleGroupHidden(playlistId, group)
            _uiState.update { it.copy(iptvHiddenGroups = iptvRepository.hiddenGroups()) }
        }
    }

    /**
     * The category ids come from the repository. If fetching them fails the list is empty, so the
     * call changes nothing.
     */
    fun setAllIptvStalkerCategoriesVisible(kind: StalkerCatalogKind, playlistId: String, visible: Boolean) {
        viewModelScope.launch {
            // Only the ids are needed to hide or show the categories.
            val ids = runCatching { iptvRepository.stalkerCategories(playlistId, kind) }.getOrNull().orEmpty().map { it.id }
            iptvRepository.setStalkerCategoriesHidden(kind, playlistId, ids, !visible)
            refreshHiddenStalkerCategories()
        }
    }

    /**
     * Flips one category's hidden flag for that kind and playlist, then re-reads both hidden sets.
     */
    fun toggleIptvHiddenStalkerCategory(kind: StalkerCatalogKind, playlistId: String, categoryId: String) {
        viewModelScope.launch {
            iptvRepository.toggleStalkerCategoryHidden(kind, playlistId, categoryId)
            refreshHiddenStalkerCategories()
        }
    }

    /**
     * Re-reads the hidden sets for both kinds together, so either change keeps both fields
     * current.
     */
    private fun refreshHiddenStalkerCategories() = _uiState.update {
        it.copy(
            iptvHiddenVodCategories = iptvRepository.hiddenStalkerCategories(StalkerCatalogKind.MOVIES),
            iptvHiddenSeriesCategories = iptvRepository.hiddenStalkerCategories(StalkerCatalogKind.SERIES)
        )
    }

    /**
     * These transforms work on the portals as shown in uiState; the saved list returns through the
     * observeConfig collector.
     */
    fun onToggleStalkerPortal(id: String) = updatePortals { list -> list.map { if (it.id == id) it.copy(enabled = !it.enabled) else it } }
    fun onRemoveStalkerPortal(id: String) = updatePortals { list -> list.filterNot { it.id == id } }
    /**
     * An unknown id gives -1, which moveById treats as no move.
     */
    fun onMoveStalkerPortalUp(id: String) = updatePortals { list -> moveById(list, list.indexOfFirst { it.id == id }, -1) }
    fun onMoveStalkerPortalDown(id: String) = updatePortals { list -> moveById(list, list.indexOfFirst { it.id == id }, 1) }

    /**
     * Inserts at from + delta after removing the item. A from of -1 or a target outside the list
     * returns the list unchanged. For example, [A, B] with from 0 and delta 1 gives [B, A].
     */
    private fun <T> moveById(list: List<T>, from: Int, delta: Int): List<T> {
        val to = from + delta
        return if (from < 0 || to !in list.indices) list else list.toMutableList().apply { add(to, removeAt(from)) }
    }

    /**
     * Unlike the catalog methods, this starts from uiState rather than from stored data, and saves
     * the whole transformed list.
     */
    private fun updatePortals(transform: (List<com.zenvaria.tv.data.repository.StalkerPortalEntry>) -> List<com.zenvaria.tv.data.repository.StalkerPortalEntry>) {
        viewModelScope.launch { iptvRepository.saveStalkerPortals(transform(_uiState.value.iptvStalkerPortals)) }
    }

    /** Adds a Stalker portal, or updates the one with [id]. */
    fun saveStalkerPortal(id: String?, name: String, portalUrl: String, macAddress: String,
                          importLiveTv: Boolean = true, importVod: Boolean = true, importSeries: Boolean = true) {
        // A portal needs both an address and a MAC address; otherwise nothing is saved.
        if (portalUrl.isBlank() || macAddress.isBlank()) return
        updatePortals { list ->
            val existing = list.firstOrNull { it.id == id }
            // A new portal starts from an empty entry with a random UUID id. The name falls back
            // to the URL, and the MAC is trimmed and upper-cased, so 0a:1b becomes 0A:1B.
            val portal = (existing ?: com.zenvaria.tv.data.repository.StalkerPortalEntry(UUID.randomUUID().toString(), "", "", ""))
                .copy(name = name.trim().ifBlank { portalUrl.trim() }, portalUrl = portalUrl.trim(), macAddress = macAddress.trim().uppercase(),
                    importLiveTv = importLiveTv, importVod = importVod, importSeries = importSeries)
            // An edit keeps the portal's place in the list; a new portal goes at the end.
            if (existing != null) list.map { if (it.id == id) portal else it } else list + portal
        }
    }

    fun refreshIptv(manual: Boolean) {
        // Set before the launch and cleared before any message, so the spinner stops whatever the
        // result.
        _uiState.update { it.copy(isIptvRefreshing = true) }
        viewModelScope.launch {
            // A manual refresh forces a reload. An automatic one lets the repository use what it
            // already has and shows no messages.
            val result = runCatching { iptvRepository.loadSnapshot(forceRefresh = manual) }
            _uiState.update { it.copy(isIptvRefreshing = false) }
            // Only a manual refresh reports its result; cancellation is rethrown rather than shown
            // as a failure.
            if (manual) {
                result.onSuccess { showMessage(SettingsMessage.Res(R.string.settings_iptv_refreshed), ToastType.SUCCESS) }
                    .onFailure { e -> if (e is CancellationException) throw e; showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_iptv_refresh_failed)), ToastType.ERROR) }
            }
        }
    }

    /**
     * Empties playlists and portals and then purges every source cache, including memory. The
     * calls run in order, in one coroutine.
     */
    fun clearIptvConfig() {
        viewModelScope.launch {
            iptvRepository.savePlaylists(emptyList())
            iptvRepository.saveStalkerPortals(emptyList())
            iptvRepository.purgeAllIptvSourceCaches(clearMemory = true)
        }
    }

    // ----- Home servers -----

    /** Signs in to a home server and keeps the connection; a refused sign-in shows its message. */
    fun addHomeServer(url: String, userName: String, password: String, displayName: String) {
        // The testing flag covers the whole connect attempt and is cleared afterwards.
        _uiState.update { it.copy(isHomeServerTesting = true) }
        viewModelScope.launch {
            // connect returns a Result, so failures arrive through onFailure rather than as thrown
            // errors.
            homeServerRepository.connect(url, userName, password, displayName)
                .onSuccess { showMessage(SettingsMessage.Res(R.string.settings_home_server_connected, listOf(it.displayName)), ToastType.SUCCESS) }
                .onFailure { e -> showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_home_server_failed)), ToastType.ERROR) }
            // The connections are re-read after either outcome, because the repository list is not
            // observed.
            _uiState.update { it.copy(isHomeServerTesting = false, homeServerConnections = homeServerRepository.getConnections()) }
        }
    }

    /** Asks each connected server for a page of its library. */
    fun testHomeServerConnection() {
        // Taken when the method is called; servers added later are not tested.
        val connections = homeServerRepository.getConnections()
        if (connections.isEmpty()) {
            showMessage(SettingsMessage.Res(R.string.settings_home_server_none), ToastType.INFO)
            return
        }
        _uiState.update { it.copy(isHomeServerTesting = true) }
        viewModelScope.launch {
            // Each server is tried in turn with libraryPage(serverId, 0, 1). Any error marks it as
            // failed.
            val failed = connections.filter { c -> runCatching { homeServerRepository.libraryPage(c.serverId, 0, 1) }.isFailure }
            // One failing server out of several is enough for the single failure message.
            if (failed.isEmpty()) showMessage(SettingsMessage.Res(R.string.settings_home_server_ok), ToastType.SUCCESS)
            else showMessage(SettingsMessage.Res(R.string.settings_home_server_failed), ToastType.ERROR)
            _uiState.update { it.copy(isHomeServerTesting = false) }
        }
    }

    /**
     * Disconnects every saved server, then re-reads the list, which is expected to be empty.
     */
    fun disconnectHomeServer() {
        homeServerRepository.getConnections().forEach { homeServerRepository.disconnect(it.serverId) }
        _uiState.update { it.copy(homeServerConnections = homeServerRepository.getConnections()) }
    }

    // ----- Accounts -----

    /** Starts the cloud pair-code sign-in: shows the code and polls until it is approved. */
    fun startCloudAuth() {
        // Cancels an earlier pairing, so only one code is polled at a time.
        cloudPairJob?.cancel()
        cloudPairJob = viewModelScope.launch {
            // If starting the pairing fails, a message is shown and the job ends without showing a
            // code.
            val pair = runCatching { authRepository.startPairing() }.getOrElse { e ->
                if (e is CancellationException) throw e
                showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_cloud_failed)), ToastType.ERROR)
                return@launch
            }
            _uiState.update { it.copy(cloudPairCode = pair.code) }
            // For example, with expiresInSeconds 300 and intervalSeconds 5 there are at most 60
            // polls. An interval of 0 is raised to 1 second.
            val deadline = System.currentTimeMillis() + pair.expiresInSeconds * 1000L
            while (System.currentTimeMillis() < deadline) {
                delay(pair.intervalSeconds.coerceAtLeast(1) * 1000L)
                // A poll that throws counts as not approved yet, so a network error does not end
                // the wait.
                if (runCatching { authRepository.pollPairing(pair.deviceCode) }.getOrDefault(false)) {
                    _uiState.update { it.copy(cloudPairCode = null) }
                    // Approved: the code is hidden and local data is pushed silently, since
                    // forceRequest is false.
                    syncLocalStateToCloud(syncIfAuthenticated = true, forceRequest = false)
                    return@launch
                }
            }
            // The deadline passed without approval. The code is hidden and no message is shown.
            _uiState.update { it.copy(cloudPairCode = null) }
        }
    }

    fun cancelCloudAuth() {
        // Cancelling the job stops the delay loop, and the code is cleared here because the job
        // itself will not do it.
        cloudPairJob?.cancel()
        _uiState.update { it.copy(cloudPairCode = null) }
    }

    /** Signs in (or, with [createAccount], signs up) with e-mail and password. */
    fun signInWithEmail(email: String, password: String, createAccount: Boolean) {
        viewModelScope.launch {
            // Both calls return a Result. The address is trimmed, and the password is passed as
            // given.
            val result = if (createAccount) authRepository.signUpWithEmail(email.trim(), password)
            else authRepository.signInWithEmail(email.trim(), password)
            // A successful sign-in pushes this device's data silently; a failure shows the
            // server's text or a generic one.
            result.onSuccess { syncLocalStateToCloud(syncIfAuthenticated = true, forceRequest = false) }
                .onFailure { e -> showMessage(e.message.orMessage(SettingsMessage.Res(R.string.settings_cloud_failed)), ToastType.ERROR) }
        }
    }

    fun disconnectCloud() {
        // Only signs out. isLoggedIn follows through the authState collector.
        viewModelScope.launch { authRepository.signOut() }
    }

    fun forceCloudSyncNow() {
        // forceRequest = true is the only path that reports the push result to the user.
        viewModelScope.launch { syncLocalStateToCloud(syncIfAuthenticated = true, forceRequest = true) }
    }

    /** Pushes this device's profiles, lists and settings to the cloud account when signed in. */
    internal suspend fun syncLocalStateToCloud(syncIfAuthenticated: Boolean, forceRequest: Boolean) {
        // Returns without pushing when syncing is not asked for or the account is not signed in.
        if (!syncIfAuthenticated || !authRepository.isAuthenticated()) return
        // An error in the push counts the same as a push that reports false.
        val pushed = runCatching { cloudSyncRepository.pushToCloud() }.getOrDefault(false)
        if (forceRequest) {
            showMessage(
                SettingsMessage.Res(if (pushed) R.string.settings_cloud_synced else R.string.settings_cloud_failed),
                if (pushed) ToastType.SUCCESS else ToastType.ERROR
            )
        }
    }

    fun startTraktAuth() {
        // Cancels any earlier code request or wait before starting a new one.
        traktPollingJob?.cancel()
        // Clears the last outcome, so the screen does not show an earlier result while the new
        // code loads.
        _uiState.update { it.copy(isTraktCodeLoading = true, traktAuthOutcome = null) }
        traktPollingJob = viewModelScope.launch {
            // Errors other than cancellation end the flow, with the loading flag off and an error
            // message.
            val code = runCatching { traktRepository.getDeviceCode() }.getOrElse { e ->
                if (e is CancellationException) throw e
                // Sets the message in the same copy that clears loading, so both change together.
                _uiState.update {
                    it.copy(isTraktCodeLoading = false, message = e.message.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed)), messageType = ToastType.ERROR)
                }
                return@launch
            }
            // The code shows and the polling flag comes on in one update, before polling starts.
            _uiState.update { it.copy(isTraktCodeLoading = false, isTraktPolling = true, traktDeviceCode = code) }
            startTraktPolling(code)
        }
    }

    fun cancelTraktAuth() {
        // Cancelling the job stops the wait. The flags and code are cleared here, because a
        // cancelled job does not reset them.
        traktPollingJob?.cancel()
        _uiState.update { it.copy(isTraktPolling = false, isTraktCodeLoading = false, traktDeviceCode = null) }
    }

    fun disconnectTrakt() {
        // Disconnects Trakt, tells the sync store the provider is gone, and re-reads every field
        // refreshLocalState covers.
        traktRepository.disconnect()
        syncProviderStore.onProviderDisconnected(SyncProvider.TRAKT)
        refreshLocalState()
    }

    /** The approved code's follow-up: the Trakt user name shown in the accounts row. */
    internal suspend fun onTraktDeviceCodeActivated(deviceCode: TraktDeviceCode) {
        // Marks the sign-in as connected; the device code passed in is not read here.
        _uiState.update { it.copy(traktAuthOutcome = TraktAuthOutcome.CONNECTED) }
    }

    /** Re-reads which services [profileId] is connected to. */
    internal fun refreshIntegrationUsernames(profileId: String, trakt: Boolean, mdbList: Boolean, simkl: Boolean) {
        // Ignores results for any profile other than the active one, so a background refresh for
        // another profile does not change the screen.
        if (profileId != profileManager.getProfileIdSync()) return
        _uiState.update { it.copy(isTraktAuthenticated = trakt, isMdbListConnected = mdbList, isSimklConnected = simkl) }
    }

    internal suspend fun performFullSync(silent: Boolean) {
        // force = true is passed to performFullSync. Any error counts as failed.
        val ok = runCatching { traktSyncService.performFullSync(force = true) }.getOrDefault(false)
        // With silent set, the result is dropped without a message.
        if (!silent) showMessage(SettingsMessage.Res(if (ok) R.string.settings_sync_done else R.string.settings_sync_failed), if (ok) ToastType.SUCCESS else ToastType.ERROR)
    }

    /** MDBList connects with an API key typed by the user ([connectMdbList]); this opens that input. */
    fun startMdbListAuth() = _uiState.update { it.copy(isMdbListPolling = true) }

    /**
     * Only hides the key input; nothing is stored.
     */
    fun cancelMdbListAuth() = _uiState.update { it.copy(isMdbListPolling = false) }

    fun connectMdbList(apiKey: String) {
        viewModelScope.launch {
            // The key is trimmed. An error while connecting counts as false.
            val ok = runCatching { mdbListRepository.connectWithApiKey(apiKey.trim()) }.getOrDefault(false)
            // Connection state is re-read from the repository whatever the result, and the input
            // closes either way.
            _uiState.update { it.copy(isMdbListPolling = false, isMdbListConnected = mdbListRepository.isConnected()) }
            showMessage(SettingsMessage.Res(if (ok) R.string.settings_mdblist_connected else R.string.settings_mdblist_failed), if (ok) ToastType.SUCCESS else ToastType.ERROR)
        }
    }

    fun disconnectMdbList() {
        // Disconnects in the repository and clears only the flag shown on screen.
        mdbListRepository.disconnect()
        _uiState.update { it.copy(isMdbListConnected = false) }
    }

    /** Simkl's PIN sign-in: shows the code and polls until it is approved. */
    fun startSimklAuth() {
        // Cancels an earlier PIN wait before starting a new one.
        simklPollingJob?.cancel()
        simklPollingJob = viewModelScope.launch {
            // A failed start shows its error in simklAuthError, not as a toast, and ends the job.
            val pin = runCatching { simklAuthManager.startPin() }.getOrElse { e ->
                if (e is CancellationException) throw e
                _uiState.update { it.copy(simklAuthError = e.message) }
                return@launch
            }
            // Shows the code and the address where it is entered, and clears any earlier error.
            _uiState.update { it.copy(isSimklPolling = true, simklUserCode = pin.userCode, simklVerificationUrl = pin.verificationUrl, simklAuthError = null) }
            // Same timing as the cloud pairing: expiresInSeconds gives the deadline, and the
            // interval is at least 1 second.
            val deadline = System.currentTimeMillis() + pin.expiresInSeconds * 1000L
            while (System.currentTimeMillis() < deadline) {
                delay(pin.intervalSeconds.coerceAtLeast(1) * 1000L)
                // CancellationException is itself an IllegalStateException, so it is rethrown here
                // to keep cancellation working. Any other IllegalStateException ends the wait with
                // its message. Other exceptions count as not approved, and polling goes on.
                val approved = try { simklAuthManager.pollPin(pin.userCode) } catch (e: IllegalStateException) {
                    if (e is CancellationException) throw e
                    // Simkl refused the code (denied or expired): the wait ends and says why.
                    showMessage(SettingsMessage.Text(e.message.orEmpty()), ToastType.ERROR); break
                } catch (e: Exception) { false }
                if (approved) {
                    // On approval the sync store is told, before the loop ends and state is
                    // re-read.
                    syncProviderStore.onProviderConnected(SyncProvider.SIMKL)
                    break
                }
            }
            // Runs after approval, refusal or timeout, but not after cancellation, which ends the
            // job at its delay.
            _uiState.update { it.copy(isSimklPolling = false, simklUserCode = null, simklVerificationUrl = null) }
            // Re-reads connection and tracking state, so an approval shows isSimklConnected and
            // the new tracking modes.
            refreshLocalState()
        }
    }

    fun disconnectSimkl() {
        // The job is cancelled and cleared first, so a running wait cannot report a connection
        // after the disconnect.
        simklPollingJob?.cancel()
        simklPollingJob = null
        simklAuthManager.disconnect()
        syncProviderStore.onProviderDisconnected(SyncProvider.SIMKL)
        // Clears the PIN fields here, because the cancelled job never reaches its own cleanup.
        _uiState.update { it.copy(isSimklPolling = false, simklUserCode = null, simklVerificationUrl = null) }
        refreshLocalState()
    }

    fun setTrackingReadMode(feature: TrackingFeature, mode: TrackingReadMode) {
        // The mode is stored in the sync store. refreshLocalState then re-reads all three read
        // modes and both write flags.
        syncProviderStore.setReadMode(feature, mode)
        refreshLocalState()
    }

    fun setTrackingWriteTarget(provider: SyncProvider, enabled: Boolean) {
        // The same pattern as the read mode: store the value, then re-read the tracking fields.
        syncProviderStore.setWriteTarget(provider, enabled)
        refreshLocalState()
    }

    // ----- App updates -----

    /**
     * Asks the release feed (the `zenvaria.update.url` setting) for its newest release; a newer one
     * than this build becomes the update status, which the home screen offers to download.
     */
    fun checkForAppUpdates(force: Boolean, showMessages: Boolean) {
        // A URL that does not parse means there is no feed. That gives an informational message
        // only when messages are asked for.
        val feed = Constants.APP_UPDATE_URL.toHttpUrlOrNull()
        if (feed == null) {
            if (showMessages) showMessage(SettingsMessage.Res(R.string.settings_update_unavailable), ToastType.INFO)
            return
        }
        viewModelScope.launch {
            // The fetch runs on the IO dispatcher, and any error becomes null.
            val latest = runCatching { withContext(Dispatchers.IO) { fetchLatestRelease(feed) } }.getOrNull()
            // The installed version name, which may be null if it cannot be read; it is passed to
            // isNewerRelease as it is.
            val installed = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
            when {
                // Each outcome shows a message only when showMessages is set. Only a newer release
                // changes the update status.
                latest == null -> if (showMessages) showMessage(SettingsMessage.Res(R.string.settings_update_check_failed), ToastType.ERROR)
                !isNewerRelease(latest.tag, installed) -> if (showMessages) showMessage(SettingsMessage.Res(R.string.settings_update_latest), ToastType.INFO)
                else -> {
                    // Setting the status here also reaches uiState through the status collector in
                    // init.
                    updateStatusManager.updateStatus(UpdateStatus.UpdateAvailable(latest))
                    if (showMessages) showMessage(SettingsMessage.Res(R.string.update_title, listOf(latest.tag)), ToastType.SUCCESS)
                }
            }
        }
    }

    /** Installs the downloaded release (or asks for the permission to install apps). */
    fun installAppUpdateOrRequestPermission() {
        // Without a downloaded release ready, this runs a forced check with messages instead of
        // installing.
        val ready = _uiState.value.updateStatus as? UpdateStatus.ReadyToInstall ?: return checkForAppUpdates(force = true, showMessages = true)
        viewModelScope.launch(Dispatchers.IO) {
            // A failed install sets a Failure status carrying the error text, or the
            // download-failed text when the error has none, along with the release.
            runCatching { installDownloadedUpdate(context, ready) }.onFailure { error ->
                updateStatusManager.updateStatus(UpdateStatus.Failure(error.message ?: context.getString(R.string.update_download_failed), ready.update))
            }
        }
    }

    override fun onCleared() {
        // The AI-key socket is not tied to viewModelScope, so it is closed here. The jobs are
        // cancelled explicitly, although viewModelScope also ends when the view model is cleared.
        stopAiKeyServer()
        simklPollingJob?.cancel()
        traktPollingJob?.cancel()
        cloudPairJob?.cancel()
    }

    companion object {
        /**
         * Cycle order for both auto-play quality limits: Any, 720p, 1080p, 4K, then back to Any.
         */
        private val QUALITIES = listOf("Any", "720p", "1080p", "4K")
        /**
         * The first port tried for the AI-key page; if it cannot be bound, the system picks
         * another.
         */
        private const val AI_KEY_PORT = 8787
    }
}
