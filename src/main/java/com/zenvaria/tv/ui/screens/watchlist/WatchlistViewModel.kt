/*
 * Holds the library screen's state in one StateFlow and loads into it. Init builds the source list
 * in its own coroutine and starts the watchlist load through selectSource. selectSource cancels
 * any running load, resets the list and launches either a whole-watchlist load or a first page.
 * loadMore then continues paging the same source. Every load checks that it is still active and
 * that its source is still selected before writing, so a replaced load leaves the state untouched.
 * Logos are cached in a second flow keyed by watchlistLogoKey, and removals patch the shown list
 * and post a toast.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The library: its sources, the selected one and the titles loaded from it so far. */
data class WatchlistUiState(
    val sources: List<WatchlistSourceItem> = listOf(WatchlistSourceItem.MyWatchlist),
    val selectedSourceId: String = WatchlistSourceItem.MyWatchlist.id,
    val items: List<MediaItem> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val nextOffset: Int = 0,
    val error: String? = null,
    val toastMessage: String? = null,
    val focusedRow: Int = 0,
    val focusedIndex: Int = 0,
) {
    /**
     * Null when selectedSourceId matches no entry, for example a catalog id selected before the
     * source list has been filled; serverMode is then false.
     */
    val selectedSource: WatchlistSourceItem?
        get() = sources.firstOrNull { it.id == selectedSourceId }

    /** A home server's library is on show. */
    val serverMode: Boolean
        get() = selectedSource is WatchlistSourceItem.HomeServer
}

/** Loads the library's sources and pages the selected one; removes titles from the watchlist. */
class WatchlistViewModel(
    private val watchlistRepository: WatchlistRepository,
    private val mediaRepository: MediaRepository,
    private val catalogRepository: CatalogRepository,
    private val homeServerRepository: HomeServerRepository,
) : ViewModel() {
    /**
     * All writes go through update, an atomic compare-and-set, so the init, load and removal
     * coroutines each apply their change to the latest state instead of overwriting one another.
     */
    private val _uiState = MutableStateFlow(WatchlistUiState())
    val uiState: StateFlow<WatchlistUiState> = _uiState.asStateFlow()

    /**
     * A key mapped to null means the lookup already ran and found no logo or failed; containsKey
     * in ensureMediaItemLogo still treats it as known, so it is not fetched again.
     */
    private val _logos = MutableStateFlow<Map<String?, String?>>(emptyMap())
    val logos: StateFlow<Map<String?, String?>> = _logos.asStateFlow()

    /**
     * The one load in flight; selectSource cancels it, and loadMore replaces it with the next
     * page's job.
     */
    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            // A failing catalog lookup leaves only the watchlist and servers, not an error; a
            // catalog is dropped if either preinstalled marker is set.
            val catalogs = runCatching { catalogRepository.getCatalogs() }.getOrDefault(emptyList())
                .filter { !it.isPreinstalled && it.sourceType != CatalogSourceType.PREINSTALLED }
            val servers = homeServerRepository.getConnections().map { WatchlistSourceItem.HomeServer(HomeServerLibrary(it)) }
            // The order is My Watchlist, then catalogs, then home servers; the list is replaced
            // whole, and the selection is kept by id.
            _uiState.update { it.copy(sources = listOf(WatchlistSourceItem.MyWatchlist) + catalogs.map(WatchlistSourceItem::Catalog) + servers) }
        }
        // Runs straight after the launch above, so the watchlist load does not wait for the source
        // list.
        selectSource(WatchlistSourceItem.MyWatchlist.id)
    }

    /** Shows the source [id] from its first page. */
    fun selectSource(id: String) {
        // Cancelling stops the old load at its ensureActive check, so it cannot write items into
        // the new source.
        loadJob?.cancel()
        _uiState.update {
            it.copy(selectedSourceId = id, items = emptyList(), isLoading = true, isLoadingMore = false, hasMore = false, nextOffset = 0, error = null)
        }
        loadJob = viewModelScope.launch {
            // The watchlist is fetched in one piece; every other id is paged from offset 0.
            if (id == WatchlistSourceItem.MyWatchlist.id) loadWatchlist() else loadPage(id, first = true)
        }
    }

    /** The next page of the home server's library. */
    fun loadMoreLibrary() {
        // The two entry points split by serverMode, so a call meant for the other kind of source
        // does nothing.
        if (_uiState.value.serverMode) loadMore()
    }

    /** The next page of the selected catalog. */
    fun loadMoreActiveSource() {
        if (!_uiState.value.serverMode) loadMore()
    }

    private fun loadMore() {
        val state = _uiState.value
        // No paging during the first load, while a page is loading, or after a page said there is
        // no more; setting isLoadingMore next makes a second quick call return here.
        if (state.isLoading || state.isLoadingMore || !state.hasMore) return
        _uiState.update { it.copy(isLoadingMore = true) }
        // The id is captured now; if the selection changes before the page arrives, loadPage drops
        // it.
        loadJob = viewModelScope.launch { loadPage(state.selectedSourceId, first = false) }
    }

    private suspend fun loadWatchlist() {
        // A failing getWatchlist fails the whole load, while a title whose lookup throws is only
        // left out; lookups run concurrently and awaitAll keeps the entries' order.
        val result = runCatching {
            val entries = watchlistRepository.getWatchlist()
            coroutineScope {
                entries.map { entry -> async { runCatching { mediaRepository.catalogItemFor(entry.mediaType, entry.tmdbId) }.getOrNull() } }
                    .awaitAll()
            }.filterNotNull()
        }
        // A load replaced by a newer one (its cancellation caught above) writes nothing.
        currentCoroutineContext().ensureActive()
        // hasMore stays false because the watchlist arrives whole; an error keeps whatever items
        // are present.
        _uiState.update { state ->
            if (state.selectedSourceId != WatchlistSourceItem.MyWatchlist.id) return@update state
            result.fold(
                onSuccess = { state.copy(items = it, isLoading = false, hasMore = false) },
                onFailure = { state.copy(isLoading = false, error = it.message ?: it.toString()) }
            )
        }
    }

    private suspend fun loadPage(id: String, first: Boolean) {
        val state = _uiState.value
        val source = state.sources.firstOrNull { it.id == id }
        // The first page starts at 0, later ones at the offset recorded by the previous page.
        val offset = if (first) 0 else state.nextOffset
        val result = runCatching {
            // A source of any other kind, or an id not in sources yet, gives an empty last page.
            when (source) {
                is WatchlistSourceItem.Catalog -> mediaRepository.loadCustomCatalogPage(source.config, offset, PAGE_SIZE)
                is WatchlistSourceItem.HomeServer -> mediaRepository.loadHomeServerCatalogPage(
                    CatalogConfig(id = source.id, title = source.title, sourceType = CatalogSourceType.HOME_SERVER, sourceRef = source.candidate.connection.serverId),
                    offset, PAGE_SIZE
                )
                else -> MediaRepository.CategoryPageResult(emptyList(), false)
            }
        }
        currentCoroutineContext().ensureActive()
        // Duplicates by media type and id keep their first occurrence. Without a reported
        // nextOffset, the next one counts raw page items: offset 20 plus a 20-item page gives 40,
        // even if some were dropped as duplicates.
        _uiState.update { current ->
            if (current.selectedSourceId != id) return@update current
            result.fold(
                onSuccess = { page ->
                    val items = if (first) page.items else current.items + page.items
                    current.copy(
                        items = items.distinctBy { it.mediaType to it.id },
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = page.hasMore,
                        nextOffset = page.nextOffset ?: (offset + page.items.size),
                    )
                },
                onFailure = { current.copy(isLoading = false, isLoadingMore = false, error = it.message ?: it.toString()) }
            )
        }
    }

    /** Removes [item] from the profile's watchlist. */
    fun removeFromWatchlist(item: MediaItem) {
        viewModelScope.launch {
            // A thrown error counts the same as a false result: the title stays and only a failure
            // toast appears.
            val removed = runCatching { watchlistRepository.removeFromWatchlist(item.mediaType, item.id) }.getOrDefault(false)
            _uiState.update { state ->
                if (!removed) return@update state.copy(toastMessage = "Could not remove ${item.title}")
                state.copy(
                    items = if (state.selectedSourceId == WatchlistSourceItem.MyWatchlist.id) {
                        state.items.filterNot { it.id == item.id && it.mediaType == item.mediaType }
                    } else state.items,
                    toastMessage = "Removed ${item.title} from My Watchlist",
                )
            }
        }
    }

    /** Removes the title [id] of [mediaType], as shown in the list, from the watchlist. */
    fun removeFromWatchlist(id: Int, mediaType: MediaType) {
        // A title not in the list is removed through a MediaItem holding only id and type, so the
        // toast shows that item's default title.
        val item = _uiState.value.items.firstOrNull { it.id == id && it.mediaType == mediaType } ?: MediaItem(id = id, mediaType = mediaType)
        removeFromWatchlist(item)
    }

    fun dismissToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    fun saveFocusState(row: Int, index: Int) {
        _uiState.update { it.copy(focusedRow = row, focusedIndex = index) }
    }

    /** A collection tile's cover: the catalog's configured image, else its first title's backdrop. */
    suspend fun collectionCoverUrl(item: WatchlistSourceItem): String? {
        // Only catalogs have covers; every other source gives null.
        val catalog = (item as? WatchlistSourceItem.Catalog)?.config ?: return null
        catalog.collectionCoverImageUrl?.takeIf { it.isNotBlank() }?.let { return it }
        // Fetches a one-item first page; any failure or an empty page leaves no cover.
        val first = runCatching { mediaRepository.loadCustomCatalogPage(catalog, 0, 1).items.firstOrNull() }.getOrNull()
        // The backdrop wins whenever it is non-null; the poster image is used only when it is not
        // blank.
        return first?.backdrop ?: first?.image?.takeIf { it.isNotBlank() }
    }

    /** Loads the logo of [item] unless it is known already. */
    fun ensureLogo(item: MediaItem) {
        viewModelScope.launch { ensureMediaItemLogo(item, poster = false) }
    }

    /** Loads the logo of [item] for a landscape card; poster cards show none. */
    suspend fun ensureMediaItemLogo(item: MediaItem, poster: Boolean) {
        // Titles without a positive id have no key and are never looked up.
        val key = watchlistLogoKey(item) ?: return
        if (poster || _logos.value.containsKey(key)) return
        val url = runCatching { mediaRepository.getLogoUrl(item.mediaType, item.id) }.getOrNull()
        // Stored even when null, so a missing logo is looked up once.
        _logos.update { it + (key to url) }
    }

    fun prefetchLogos(items: List<MediaItem>) {
        // Each item gets its own coroutine, so lookups run side by side.
        items.forEach(::ensureLogo)
    }

    private companion object {
        /**
         * The number of titles asked for per page; the first page covers offsets 0 through 19.
         */
        const val PAGE_SIZE = 20
    }
}

/** The card key under which the preview of [item] is recorded. */
fun libraryPreviewKey(item: MediaItem): String = "${item.mediaType.name.lowercase()}:${item.id}"

/** The key of the logo of [item]; titles without a TMDB id have none. */
fun watchlistLogoKey(item: MediaItem): String? = if (item.id > 0) libraryPreviewKey(item) else null

/** Whether [config] shows as a collection tile. */
internal fun isCollection(config: CatalogConfig): Boolean = config.kind != CatalogKind.STANDARD
