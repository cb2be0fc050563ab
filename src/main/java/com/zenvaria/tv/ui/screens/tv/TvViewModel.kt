package com.zenvaria.tv.ui.screens.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvSnapshot
import com.zenvaria.tv.data.repository.SportsMetadataRepository
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannels
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What the live TV screens show: the sources, the loaded channels and guide, and the load state. */
data class TvUiState(
    val config: IptvConfig = IptvConfig(),
    val snapshot: IptvSnapshot = IptvSnapshot(),
    val isLoading: Boolean = false,
    val error: String? = null,
)

/**
 * Live TV: loads the channels and guide of the IPTV sources through [iptvRepository], keeps the
 * profile's favourites, and finds what the player opens for a channel or catch-up programme.
 */
class TvViewModel(val iptvRepository: IptvRepository, private val sportsMetadataRepository: SportsMetadataRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(TvUiState(config = iptvRepository.config.value))
    val uiState: StateFlow<TvUiState> = _uiState.asStateFlow()

    /** The enriched channel list the live screen built last, kept across its recompositions. */
    @Volatile var cachedEnrichedChannels: EnrichedChannels? = null
        private set

    private val _liveTvPlaybackActive = MutableStateFlow(false)
    /** True while the live screen plays a channel (background guide work waits). */
    val liveTvPlaybackActive: StateFlow<Boolean> = _liveTvPlaybackActive.asStateFlow()

    /** Original channel address → the HLS address it was prepared as, per request headers. */
    private val preparedHls = ConcurrentHashMap<Pair<String, Map<String, String>?>, String>()

    init {
        viewModelScope.launch {
            iptvRepository.config.collect { config ->
                _uiState.value = _uiState.value.copy(config = config)
                if (config.isConfigured) load(forceRefresh = false) else _uiState.value = _uiState.value.copy(snapshot = IptvSnapshot())
            }
        }
        viewModelScope.launch {
            iptvRepository.snapshot.collect { snapshot ->
                if (snapshot != null) _uiState.value = _uiState.value.copy(snapshot = snapshot)
            }
        }
    }

    /** Loads the channels and guide (again, with [forceRefresh]). */
    fun refresh(forceRefresh: Boolean = true) {
        viewModelScope.launch { load(forceRefresh) }
    }

    private suspend fun load(forceRefresh: Boolean) {
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        val result = runCatching { iptvRepository.loadSnapshot(forceRefresh = forceRefresh) }
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            snapshot = result.getOrNull() ?: _uiState.value.snapshot,
            error = result.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName },
        )
    }

    /**
     * Saves a playlist typed in the IPTV source dialog: an M3U address with its guide, or an
     * Xtream server with user and password. It is added after the playlists already saved.
     */
    fun addPlaylist(name: String, url: String, epgUrl: String, user: String, pass: String, importLiveTv: Boolean, importVod: Boolean, importSeries: Boolean) {
        if (url.isBlank()) return
        val m3uUrl = if (user.isNotBlank()) IptvRepository.xtreamPlaylistUrl(url, user, pass) else url
        val existing = iptvRepository.config.value.playlists
        val entry = IptvPlaylistEntry(
            id = if (existing.isEmpty()) IptvRepository.PRIMARY_PLAYLIST_ID else "playlist-${System.currentTimeMillis()}",
            name = name.ifBlank { "IPTV" },
            m3uUrl = m3uUrl,
            epgUrl = epgUrl,
            importLiveTv = importLiveTv,
            importVod = importVod,
            importSeries = importSeries,
        )
        viewModelScope.launch { iptvRepository.savePlaylists(existing + entry) }
    }

    /** Saves a Stalker portal typed in the IPTV source dialog, after the portals already saved. */
    fun addStalkerPortal(name: String, portalUrl: String, mac: String, importLiveTv: Boolean, importVod: Boolean, importSeries: Boolean) {
        if (portalUrl.isBlank()) return
        val entry = StalkerPortalEntry(
            id = "portal-${System.currentTimeMillis()}",
            name = name.ifBlank { "Portal" },
            portalUrl = portalUrl,
            macAddress = mac,
            importLiveTv = importLiveTv,
            importVod = importVod,
            importSeries = importSeries,
        )
        viewModelScope.launch { iptvRepository.saveStalkerPortals(iptvRepository.config.value.stalkerPortals + entry) }
    }

    fun toggleFavoriteChannel(id: String) {
        viewModelScope.launch { iptvRepository.toggleFavoriteChannel(id) }
    }

    fun toggleFavoriteGroup(group: String) {
        viewModelScope.launch { iptvRepository.toggleFavoriteGroup(group) }
    }

    private val _lockedGroupKeys = MutableStateFlow(iptvRepository.lockedGroups())
    /** Playlist group keys ("playlistId::group") locked behind the profile PIN. */
    val lockedGroupKeys: StateFlow<Set<String>> = _lockedGroupKeys.asStateFlow()

    fun setGroupLocked(groupKey: String, locked: Boolean) {
        viewModelScope.launch {
            iptvRepository.setGroupLocked(groupKey, locked)
            _lockedGroupKeys.value = iptvRepository.lockedGroups()
        }
    }

    fun setCachedEnrichedChannels(value: EnrichedChannels) {
        cachedEnrichedChannels = value
    }

    fun setLiveTvPlaybackActive(active: Boolean) {
        _liveTvPlaybackActive.value = active
    }

    /** Remembers that [originalUrl] played as the HLS stream [preparedUrl], so a retry opens that at once. */
    fun rememberPlaybackHls(originalUrl: String, headers: Map<String, String>?, preparedUrl: String) {
        preparedHls[originalUrl to headers] = preparedUrl
    }

    /** Fixtures of today and tomorrow with their broadcasters and artwork, for the sports guide. */
    suspend fun loadSportsMetadata(): Any = sportsMetadataRepository.load()

    /**
     * What the player opens: for a [program] the first catch-up address of the channel, else the
     * channel's own (an HLS address it played as before, unless [requiresNewUrl]).
     */
    suspend fun resolvePlayableStreamUrl(
        channel: IptvChannel,
        program: IptvProgram?,
        allowProxy: Boolean,
        playbackAttempt: Int,
        requiresNewUrl: Boolean,
    ): IptvPlaybackTarget {
        if (program != null) {
            val candidates = iptvRepository.getCatchupUrlCandidates(channel, program)
            if (candidates.isNotEmpty()) {
                val url = candidates[playbackAttempt.coerceIn(0, candidates.size - 1)]
                return IptvPlaybackTarget(url, isHls = url.substringBefore('?').endsWith(".m3u8"))
            }
        }
        if (!requiresNewUrl) preparedHls[channel.streamUrl to channel.requestHeaders]?.let { return IptvPlaybackTarget(it, isHls = true) }
        return iptvRepository.resolvePlaybackTarget(channel, requiresNewUrl)
    }
}

fun playlistEntryId(entry: IptvPlaylistEntry): Any = entry.id

fun portalEntryId(entry: StalkerPortalEntry): Any = entry.id
