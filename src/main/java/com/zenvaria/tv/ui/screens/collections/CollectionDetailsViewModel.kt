/*
 * Keeps a collection page's state in one StateFlow and fills it in stages. It finds the catalog by
 * id, picks the first supported tab, loads that tab's first page, then fetches full details and a
 * logo for each title in its own coroutine. A generation counter ties work to the load that
 * started it, so results from a superseded load are dropped. loadMore appends pages to the
 * selected tab and advances its offset, and focusing a title fetches its streaming services.
 * Repository calls go through collectionResultOrNull, which runs them on the IO dispatcher and
 * turns non-cancellation failures into null.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.StreamingServicesResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What a collection's page shows: its two tabs, each paged, with logos and the focused title's services. */
data class CollectionDetailsUiState(
    val catalog: CatalogConfig? = null,
    val title: String = "",
    val selectedTab: CollectionTab = CollectionTab.MOVIES,
    val movies: List<MediaItem> = emptyList(),
    val series: List<MediaItem> = emptyList(),
    val isLoadingMovies: Boolean = true,
    val isLoadingSeries: Boolean = true,
    val hasMoreMovies: Boolean = false,
    val hasMoreSeries: Boolean = false,
    val nextOffsetMovies: Int = 0,
    val nextOffsetSeries: Int = 0,
    val isLoadingMore: Boolean = false,
    val cardLogoUrls: Map<String, String> = emptyMap(),
    val streamingServices: Map<String, StreamingServicesResult> = emptyMap(),
    val notFound: Boolean = false
)

/** The tab's titles are of this type. */
fun CollectionTab.mediaType(): MediaType = if (this == CollectionTab.MOVIES) MediaType.MOVIE else MediaType.TV

/** A collection whose sources all name one type serves only that type's tab. */
fun CatalogConfig.supportsTab(tab: CollectionTab): Boolean {
    // Types are lowercased first. No sources, or any source without a type, makes every tab
    // supported.
    val types = collectionSources.map { it.mediaType?.lowercase() }
    if (types.isEmpty() || types.any { it == null }) return true
    // With sources typed "movie" and "series", both tabs pass: "series" counts as "tv". With
    // sources all typed "movie", SERIES fails.
    val wanted = if (tab == CollectionTab.MOVIES) "movie" else "tv"
    return types.any { it == wanted || (wanted == "tv" && it == "series") }
}

class CollectionDetailsViewModel(
    internal val mediaRepository: MediaRepository,
    private val catalogRepository: CatalogRepository
) : ViewModel() {
    /**
     * Written by replacing the whole value with a copy; the screen only sees the read-only
     * uiState.
     */
    internal val _uiState = MutableStateFlow(CollectionDetailsUiState())
    val uiState: StateFlow<CollectionDetailsUiState> = _uiState.asStateFlow()

    /**
     * Bumped by each new load. Coroutines capture it and compare it again after they suspend.
     */
    private var loadGeneration = 0L
    /**
     * The id of the last load started; the same id again is ignored.
     */
    private var loadedId: String? = null
    /**
     * Keyed as mediaType_id and never cleared, so a title enriched once replaces its plain form in
     * later pages and later loads (see mergeEnrichedItems).
     */
    private val enriched = java.util.concurrent.ConcurrentHashMap<String, MediaItem>()

    fun load(collectionId: String) {
        if (loadedId == collectionId) return
        loadedId = collectionId
        // The increment happens before the capture, so the first load gets generation 1.
        val generation = ++loadGeneration
        // Back to defaults: both loading flags are true and both lists are empty until this load
        // fills them.
        _uiState.value = CollectionDetailsUiState()
        viewModelScope.launch {
            // Null both when no catalog has this id and when getCatalogs throws. Either way the
            // page shows not found.
            val catalog = collectionResultOrNull { catalogRepository.getCatalogs().firstOrNull { it.id == collectionId } }
            if (catalog == null) {
                _uiState.value = _uiState.value.copy(notFound = true, isLoadingMovies = false, isLoadingSeries = false)
                return@launch
            }
            // Falls back to SERIES whenever MOVIES is unsupported, without checking SERIES itself.
            val initialTab = if (catalog.supportsTab(CollectionTab.MOVIES)) CollectionTab.MOVIES else CollectionTab.SERIES
            _uiState.value = _uiState.value.copy(catalog = catalog, title = catalog.title, selectedTab = initialTab)
            // runCatching absorbs the CancellationException from ensureCurrentLoad, so a
            // superseded load ends quietly. It absorbs every other failure in these two steps as
            // well.
            runCatching {
                loadInitialTab(catalog, initialTab, generation)
                runInitialLoad(generation, initialTab, catalog)
            }
        }
    }

    /** Throws when a newer load started, so a superseded one stops. */
    internal suspend fun ensureCurrentLoad(generation: Long) {
        // Called after each suspension point, because that is when a newer load may have started.
        if (generation != loadGeneration) throw CancellationException("superseded collection load")
    }

    /** Each item in its enriched (full details) form where that is known. */
    internal fun mergeEnrichedItems(items: List<MediaItem>): List<MediaItem> =
        items.map { enriched["${it.mediaType}_${it.id}"] ?: it }

    /**
     * One page of the catalog, restricted to the tab's media type.
     */
    internal suspend fun loadCollectionPage(catalog: CatalogConfig, tab: CollectionTab, offset: Int, pageSize: Int): MediaRepository.CategoryPageResult =
        mediaRepository.loadCollectionCatalogPage(catalog, offset, pageSize, tab.mediaType())

    /** The first page of [tab]; then its titles are enriched and their logos fetched. */
    internal suspend fun loadInitialTab(catalog: CatalogConfig, tab: CollectionTab, generation: Long) {
        // Offset 0 is the first page. A failed fetch gives null, and the tab ends with no items
        // and no further pages.
        val page = collectionResultOrNull { loadNextPage(catalog, tab, 0) }
        ensureCurrentLoad(generation)
        loadInitialTabPage(generation, tab, page?.items.orEmpty())
        // The next offset is the page's nextOffset, else its item count, else 0. For example, 20
        // items and no nextOffset gives 20.
        _uiState.value = when (tab) {
            CollectionTab.MOVIES -> _uiState.value.copy(isLoadingMovies = false, hasMoreMovies = page?.hasMore == true,
                nextOffsetMovies = page?.nextOffset ?: page?.items?.size ?: 0)
            CollectionTab.SERIES -> _uiState.value.copy(isLoadingSeries = false, hasMoreSeries = page?.hasMore == true,
                nextOffsetSeries = page?.nextOffset ?: page?.items?.size ?: 0)
        }
        // Only titles of the tab's own type are enriched.
        enrich(page?.items.orEmpty().filter { it.mediaType == tab.mediaType() })
    }

    /** The next page of the selected tab, when it has more. */
    fun loadMore() {
        // One page at a time: nothing happens while a page is in flight, when the tab has no more,
        // or before a catalog is known.
        val state = _uiState.value
        val catalog = state.catalog ?: return
        val tab = state.selectedTab
        val hasMore = if (tab == CollectionTab.MOVIES) state.hasMoreMovies else state.hasMoreSeries
        if (!hasMore || state.isLoadingMore) return
        val offset = if (tab == CollectionTab.MOVIES) state.nextOffsetMovies else state.nextOffsetSeries
        // Captured so a page that lands after a newer collection load is discarded.
        val generation = loadGeneration
        _uiState.value = state.copy(isLoadingMore = true)
        viewModelScope.launch {
            val page = collectionResultOrNull { loadNextPage(catalog, tab, offset) }
            if (generation != loadGeneration) return@launch
            // A failed page only clears isLoadingMore. hasMore and the offset stay as they were,
            // so the next call retries the same offset.
            if (page == null) {
                _uiState.value = _uiState.value.copy(isLoadingMore = false)
                return@launch
            }
            // Titles of the other type are dropped, and any already-enriched forms are swapped in
            // before appending.
            val items = mergeEnrichedItems(page?.items.orEmpty().filter { it.mediaType == tab.mediaType() })
            // With offset 20, 20 items and no nextOffset, the next offset is 40.
            val next = page?.nextOffset ?: (offset + (page?.items?.size ?: 0))
            val current = _uiState.value
            _uiState.value = when (tab) {
                // distinctBy keeps the first occurrence of an id, so a title repeated on a later
                // page keeps its earlier place.
                CollectionTab.MOVIES -> current.copy(movies = (current.movies + items).distinctBy { it.id }, hasMoreMovies = page?.hasMore == true,
                    nextOffsetMovies = next, isLoadingMore = false)
                CollectionTab.SERIES -> current.copy(series = (current.series + items).distinctBy { it.id }, hasMoreSeries = page?.hasMore == true,
                    nextOffsetSeries = next, isLoadingMore = false)
            }
            enrich(items)
        }
    }

    /**
     * Only switches which stored list is shown; it starts no fetch.
     */
    fun selectTab(tab: CollectionTab) {
        _uiState.value = _uiState.value.copy(selectedTab = tab)
    }

    /** The streaming services of the focused title (once per title). */
    fun onItemFocused(item: MediaItem) {
        // Uses the same mediaType_id key as the enriched cache.
        val key = "${item.mediaType}_${item.id}"
        // Only stored results count. A failed fetch stores nothing, so focusing the title again
        // retries.
        if (_uiState.value.streamingServices.containsKey(key)) return
        viewModelScope.launch {
            val services = collectionResultOrNull { fetchStreamingServices(item) } ?: return@launch
            _uiState.value = _uiState.value.copy(streamingServices = _uiState.value.streamingServices + (key to services))
        }
    }

    /**
     * One coroutine per title. Each updates state as soon as its own result arrives, in whatever
     * order they finish.
     */
    private fun enrich(items: List<MediaItem>) {
        items.forEach { item ->
            viewModelScope.launch {
                val full = collectionResultOrNull { fetchItemDetails(item) }
                if (full != null) {
                    enriched["${item.mediaType}_${item.id}"] = full
                    // Both tab lists are re-merged on every arrival, so the title picks up its
                    // full form in whichever list holds it.
                    _uiState.value = _uiState.value.let { s ->
                        s.copy(movies = mergeEnrichedItems(s.movies), series = mergeEnrichedItems(s.series))
                    }
                }
                // Runs after the details step whether or not details were found. A later entry
                // with the same key replaces the earlier URL.
                fetchLogoEntry(item)?.let { entry -> _uiState.value = _uiState.value.copy(cardLogoUrls = _uiState.value.cardLogoUrls + entry) }
            }
        }
    }

    /** The block's result (run on the IO threads: its calls wait for no turn of the main thread), or null when it failed (a cancellation still cancels). */
    internal suspend fun <T> collectionResultOrNull(block: suspend () -> T): T? = try {
        // The block runs on Dispatchers.IO, and its result comes back on the caller's dispatcher.
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        // Rethrown so that scope cancellation and ensureCurrentLoad still stop the coroutine.
        throw e
    } catch (e: Exception) {
        // Any other Exception becomes null. Throwables that are not Exceptions still propagate.
        null
    }
}
