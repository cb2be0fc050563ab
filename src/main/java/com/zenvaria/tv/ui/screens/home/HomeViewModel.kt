package com.zenvaria.tv.ui.screens.home

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.mapVideo
import com.zenvaria.tv.updater.AppUpdate
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.updater.installDownloadedUpdate
import com.zenvaria.tv.util.Constants
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.filterNotNull
import coil.imageLoader
import coil.request.ImageRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.getEffectivePackName
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import com.zenvaria.tv.util.getSettingsDataStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import com.zenvaria.tv.data.repository.WatchlistRepository
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import androidx.datastore.preferences.core.booleanPreferencesKey

/**
 * The home screen's rows and hero. Rows come from the saved catalog configs of the active profile
 * (home categories, MDBList and custom catalogs); Continue Watching leads them. A profile switch,
 * a catalog change or a finished sync reloads what it touches.
 */
class HomeViewModel @Inject constructor(
    internal val context: Context,
    internal val mediaRepository: MediaRepository,
    private val catalogRepository: CatalogRepository,
    private val profileManager: ProfileManager,
    internal val iptvRepository: IptvRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val traktSyncService: TraktSyncService,
    private val cloudSyncRepository: CloudSyncRepository,
    private val personalListsRepository: PersonalListsRepository,
    internal val tmdbPriorityDispatcher: TmdbPriorityDispatcher,
    internal val updateStatusManager: UpdateStatusManager,
    internal val updatePreferences: UpdatePreferences,
    private val traktRepository: TraktRepository,
    private val syncProviderStore: SyncProviderStore,
    internal val kidsContentFilter: KidsContentFilter,
    private val watchlistRepository: WatchlistRepository,
) : ViewModel() {

    /** How far a catalog row has been paged. */
    class CategoryPaginationState(val loadedCount: Int, val hasMore: Boolean, val nextOffset: Int = loadedCount)

    /** What the IPTV favourites give the Favorite TV row. */
    sealed class FavoriteTvOutcome {
        class Available(val category: Category) : FavoriteTvOutcome()
        object Empty : FavoriteTvOutcome()
        object Unavailable : FavoriteTvOutcome()
    }

    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    internal var loadHomeRequestId = 0L
    internal var activeRuntimeProfileId: String? = null
    internal var observedContentLanguage: String? = null
    internal var observedIptvFavoritesOnHome: Boolean? = null
    internal var heroTrailerJob: Job? = null
    internal var heroTrailerRequestKey: String? = null
    internal var homeTrackingRevision = 0L
    internal var lastContinueWatchingItems: List<MediaItem> = emptyList()
    internal var lastContinueWatchingUpdateMs = 0L
    internal var lastWatchedBadgesCategories: List<Category>? = null
    internal var lastWatchedBadgesLookup: Pair<Set<Int>, Set<String>>? = null
    private var watchedBadgesJob: Job? = null
    private var heroRatingsJob: Job? = null
    internal val categoryPaginationStates: MutableMap<String, CategoryPaginationState> = ConcurrentHashMap()
    internal val cardImdbRatings: MutableMap<String, String> = ConcurrentHashMap()
    internal val logoFetchInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val _sportsHomeRows = MutableStateFlow<List<Category>>(emptyList())
    internal var lastResolvedBaseCategories: List<Category> = emptyList()
    internal val isLowRamDevice: Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
    internal val initialMdblistCatalogCount = if (isLowRamDevice) 2 else 4
    internal val networkDispatcher: CoroutineDispatcher = Dispatchers.IO

    private var loadHomeJob: Job? = null
    private var continueWatchingJob: Job? = null
    private val pageLoadsInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val cachedLogos = ConcurrentHashMap<String, String>()
    private var savedCatalogs: List<CatalogConfig> = emptyList()
    private var hasLoadedRealData = false
    /** The Watchlist row's titles, and whether it shows (watchlist_on_home). */
    private var homeWatchlistItems: List<MediaItem> = emptyList()
    private var watchlistOnHome = true

    init {
        viewModelScope.launch { profileManager.currentProfileId.collect(ActiveProfileCollector(this@HomeViewModel)) }
        viewModelScope.launch { catalogRepository.observeCatalogs().drop(1).collect(CatalogConfigCollector(this@HomeViewModel)) }
        viewModelScope.launch { traktSyncService.status.collect(SyncStatusCollector(this@HomeViewModel)) }
        viewModelScope.launch { cloudSyncRepository.status.collect(CloudSyncStatusCollector(this@HomeViewModel)) }
        viewModelScope.launch { personalListsRepository.listChanges.collect(UserListReloadCollector(this@HomeViewModel)) }
        viewModelScope.launch {
            val onSourceChange = FavoriteSourceChangeHandler(this@HomeViewModel)
            IptvSourceKeyFlow(iptvRepository.observeConfig()).distinctUntilChanged().drop(1).collect { onSourceChange(it) }
        }
        viewModelScope.launch {
            context.getSettingsDataStore().data.map { homeProfilePreferences(it, mediaRepository.contentLanguage) }
                .distinctUntilChanged().collect(HomeProfilePreferencesCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            updateStatusManager.status.filterNotNull().collect(AppUpdateStatusCollector(this@HomeViewModel, Ref.ObjectRef()))
        }
        viewModelScope.launch { CategoriesFlow(_uiState).collect(WatchedBadgesCollector(this@HomeViewModel)) }
        viewModelScope.launch { traktRepository.watchedChanges.collect(BadgeRefreshCollector(this@HomeViewModel)) }
        viewModelScope.launch {
            syncProviderStore.changes().onStart { emit(Unit) }.map { homeTrackingState() }
                .distinctUntilChanged().drop(1).collect(TrackingStateCollector(this@HomeViewModel))
        }
        viewModelScope.launch { HomeUiStateObserver(this@HomeViewModel)(this) }
        viewModelScope.launch {
            val onHome = context.getSettingsDataStore().data.map { it[booleanPreferencesKey("watchlist_on_home")] ?: true }.distinctUntilChanged()
            // The list as read last (an add or a profile switch clears it, which reads it again).
            combine(watchlistRepository.watchlist, onHome, ::Pair).collectLatest { (_, on) ->
                val entries = runCatching { watchlistRepository.getWatchlist() }.getOrDefault(emptyList())
                homeWatchlistItems = homeWatchlistDisplayItems(entries.mapNotNull { runCatching { mediaRepository.catalogItemFor(it.mediaType, it.tmdbId) }.getOrNull() })
                watchlistOnHome = on
                _uiState.update { it.copy(categories = withHomeWatchlistRow(it.categories, homeWatchlistItems, on)) }
            }
        }
        loadHomeData()
    }

    // ---- loading -------------------------------------------------------------------------------

    /** Reloads every row; a newer call supersedes an unfinished one. */
    fun loadHomeData() {
        val requestId = ++loadHomeRequestId
        loadHomeJob?.cancel()
        loadHomeJob = viewModelScope.launch {
            val saved = withContext(networkDispatcher) { runCatching { catalogRepository.getCatalogs() }.getOrDefault(emptyList()) }
            savedCatalogs = saved
            val cachedContinueWatching = withContext(networkDispatcher) {
                runCatching { watchHistoryRepository.getContinueWatching() }.getOrDefault(emptyList())
            }
            val fresh = FreshCatalogRows()
            val currentBase = _uiState.value.categories.filter { it.id != "continue_watching" }
            val categories = withContext(networkDispatcher) {
                coroutineScope {
                    loadHomeDataCategories(this, saved, fresh, cachedContinueWatching, currentBase, requestId, favoriteTvOutcome())
                }
            }
            if (requestId != loadHomeRequestId) return@launch
            lastResolvedBaseCategories = categories
            val continueWatching = _uiState.value.categories.firstOrNull { it.id == "continue_watching" }
            val rows = withHomeWatchlistRow(listOfNotNull(continueWatching) + categories, homeWatchlistItems, watchlistOnHome)
            val heroBefore = _uiState.value.heroItem
            _uiState.value = _uiState.value.copy(
                categories = rows,
                isLoading = false,
                isInitialLoad = false,
                isRefreshing = false,
                error = if (rows.isEmpty() && !fresh.hasRealItems) "No content" else null,
                heroItem = _uiState.value.heroItem ?: chooseInitialHero(rows),
                categoryHasMore = categoryPaginationStates.mapValues { it.value.hasMore },
            )
            hydrateFirstHero(heroBefore)
            if (fresh.hasRealItems) markHomeDataLoadSuccessful(requestId)
        }
    }

    /** The early paint of [categoriesStep]: the rows known so far, ordered by the saved catalogs. */
    internal fun categoriesStep(requestId: Long, categories: List<Category>, savedCatalogs: List<CatalogConfig>, hero: MediaItem?) {
        val heroBefore = _uiState.value.heroItem
        applyEarlyCategories(requestId, this, categories, savedCatalogs, hero)
        hydrateFirstHero(heroBefore)
    }

    /** A first hero (none was shown before) gets its logo and trailer as a focused one does, once the first paint has settled. */
    private fun hydrateFirstHero(heroBefore: MediaItem?) {
        val hero = _uiState.value.heroItem
        if (heroBefore != null || hero == null) return
        if (isStartupSettling()) scheduleStartupHeroHydration(hero) else hydrateHeroDetailsIfNeeded(hero)
    }

    internal fun markHomeDataLoadSuccessful(requestId: Long) {
        if (requestId == loadHomeRequestId) hasLoadedRealData = true
    }

    internal fun hasRealBaseCategories(): Boolean = hasLoadedRealData && _uiState.value.categories.any { hasRealItems(it) }

    internal fun hasRealItems(category: Category): Boolean = category.items.any { !it.isPlaceholder }

    internal fun chooseInitialHero(categories: List<Category>): MediaItem? =
        categories.asSequence().flatMap { it.items.asSequence() }.firstOrNull { isActionableMediaItem(it) && !isIptvItem(it) }

    fun launchContinueWatchingFetch() {
        refreshContinueWatchingOnly(force = true)
    }

    /** Re-reads Continue Watching and puts it at the top (or drops it when nothing is in progress). */
    fun refreshContinueWatchingOnly(force: Boolean) {
        if (!force && continueWatchingJob?.isActive == true) return
        continueWatchingJob?.cancel()
        continueWatchingJob = viewModelScope.launch {
            runCatching { watchlistRepository.getWatchlist() } // a changed list rebuilds the Watchlist row (see init)
            val items = withContext(networkDispatcher) {
                runCatching { watchHistoryRepository.getContinueWatching() }.getOrDefault(emptyList())
            }.map { it.toMediaItem() }
            if (items.isEmpty()) {
                lastContinueWatchingItems = emptyList()
                _uiState.value = _uiState.value.copy(categories = _uiState.value.categories.filter { it.id != "continue_watching" })
                return@launch
            }
            val first = items.first()
            val logo = getCachedLogo("${first.mediaType}_${first.id}")
            ContinueWatchingUpdateTask(first, this@HomeViewModel, logo, Category("continue_watching", "Continue Watching", items))(this)
        }
    }

    /** Where Continue Watching and the watched marks are read from now. */
    private fun homeTrackingState() = HomeTrackingState(
        continueWatchingSource = syncProviderStore.readSource(TrackingFeature.CONTINUE_WATCHING),
        watchedSource = syncProviderStore.readSource(TrackingFeature.WATCHED),
    )

    /**
     * Marks the cards of watched titles from the watched history of Trakt (when the profile reads
     * watched marks from it); [force] reads the history again, else the last one read is used.
     */
    fun refreshWatchedBadges(force: Boolean = false) {
        if (!force && watchedBadgesJob?.isActive == true) return
        watchedBadgesJob?.cancel()
        watchedBadgesJob = viewModelScope.launch {
            if (syncProviderStore.readSource(TrackingFeature.WATCHED) != SyncProvider.TRAKT) return@launch
            val lookup = withContext(networkDispatcher) {
                if (force || lastWatchedBadgesLookup == null) {
                    runCatching { traktRepository.refreshWatched() }.onFailure { return@withContext null }
                }
                traktRepository.getWatchedMoviesFromCache() to traktRepository.getWatchedEpisodesFromCache()
            } ?: return@launch
            lastWatchedBadgesLookup = lookup
            val committed = _uiState.updateAndGet { current -> withWatchedBadges(current, lookup.first, lookup.second) }
            lastWatchedBadgesCategories = committed.categories
        }
    }

    /** New rows: the IMDb ratings of the titles the billboard can show are fetched ahead. */
    internal fun onCatalogRowsChanged(rows: List<Category>) {
        val heroItems = netflixBillboardCandidates(rows) { isIptvItem(it) || isCollectionItem(it) || isSportsHomeItem(it) }
        if (heroItems.isEmpty()) return
        heroRatingsJob?.cancel()
        heroRatingsJob = viewModelScope.launch(networkDispatcher) { preloadImdbRatingsForHeroItems(heroItems) }
    }

    /** Clears what belonged to the previous profile before the home reloads for [profileId]. */
    internal fun resetProfileRuntimeState(profileId: String) {
        activeRuntimeProfileId = profileId
        loadHomeJob?.cancel()
        continueWatchingJob?.cancel()
        heroTrailerJob?.cancel()
        heroTrailerRequestKey = null
        categoryPaginationStates.clear()
        pageLoadsInFlight.clear()
        lastContinueWatchingItems = emptyList()
        lastResolvedBaseCategories = emptyList()
        lastWatchedBadgesLookup = null
        hasLoadedRealData = false
        watchHistoryRepository.clearProfileCaches()
        _uiState.value = _uiState.value.copy(
            categories = emptyList(), isLoading = true, isInitialLoad = true, error = null,
            heroItem = null, heroLogoUrl = null, heroTrailerUrl = null, categoryHasMore = emptyMap(),
        )
    }

    /** Reloads only the rows whose catalogs come from [provider]. */
    internal fun reloadRowsFor(provider: PersonalListsRepository.Provider) {
        val sourceType = CatalogSourceType.valueOf(provider.name)
        val configs = savedCatalogs.filter { it.sourceType == sourceType && isCustomCatalogConfig(it) }
        if (configs.isEmpty()) return
        viewModelScope.launch(networkDispatcher) { loadCustomCatalogs(configs) }
    }

    /**
     * Loads [configs] (custom catalogs) anew, two at a time (one on a low-RAM device); the rows
     * appear among the others as they load, at most once per [CUSTOM_CATALOG_PUBLISH_MS], and all
     * at the end. A catalog that fails keeps its previous row.
     */
    internal suspend fun loadCustomCatalogs(configs: List<CatalogConfig>) {
        val current = _uiState.value.categories.filter { it.id != "continue_watching" }
        val customIds = configs.mapTo(HashSet()) { it.id }
        val existingCustomById = current.filter { it.id in customIds }.associateBy { it.id }
        val baseById = current.filter { it.id !in customIds }.associateBy { it.id }
        val loadedById = ConcurrentHashMap<String, Category>()
        val lastCustomCatalogPublishMs = Ref.LongRef()
        val catalogSemaphore = Semaphore(if (isLowRamDevice) 1 else 2)
        coroutineScope {
            configs.forEach { catalog ->
                launch {
                    loadCustomCatalogJob(catalogSemaphore, loadedById, catalog, lastCustomCatalogPublishMs, customIds, existingCustomById, baseById)
                }
            }
        }
        publishMerged(customIds, loadedById, existingCustomById, baseById)
    }

    /** [publishMerged], unless the last publish was less than [CUSTOM_CATALOG_PUBLISH_MS] ago. */
    internal fun publishMergedThrottled(
        lastCustomCatalogPublishMs: Ref.LongRef,
        customIds: Set<String>,
        loadedById: ConcurrentHashMap<String, Category>,
        existingCustomById: Map<String, Category>,
        baseById: Map<String, Category>,
    ) {
        if (SystemClock.elapsedRealtime() - lastCustomCatalogPublishMs.element < CUSTOM_CATALOG_PUBLISH_MS) return
        publishMergedAndStamp(lastCustomCatalogPublishMs, customIds, loadedById, existingCustomById, baseById)
    }

    /**
     * Shows the rows in the saved catalogs' order (Continue Watching first): the custom rows
     * loaded so far (a failed or empty one keeps its previous row) and the other rows as they were.
     */
    internal fun publishMerged(
        customIds: Set<String>,
        loadedById: ConcurrentHashMap<String, Category>,
        existingCustomById: Map<String, Category>,
        baseById: Map<String, Category>,
    ) {
        val ordered = savedCatalogs.mapNotNull { config ->
            val category = if (config.id in customIds) {
                loadedById[config.id]?.takeIf { it.items.isNotEmpty() } ?: existingCustomById[config.id]
            } else {
                baseById[config.id] ?: baseById["collection_row_${config.id}"]
            }
            category?.takeIf { it.items.isNotEmpty() }
        }
        _uiState.update { state ->
            val continueWatching = state.categories.firstOrNull { it.id == "continue_watching" }
            state.copy(
                categories = withHomeWatchlistRow(listOfNotNull(continueWatching) + ordered, homeWatchlistItems, watchlistOnHome),
                categoryHasMore = categoryPaginationStates.mapValues { it.value.hasMore },
            )
        }
    }

    // ---- paging -------------------------------------------------------------------------------

    /** Loads the next page of a row once focus comes within a few items of its end. */
    fun maybeLoadNextPageForCategory(categoryId: String, itemIndex: Int) {
        val state = categoryPaginationStates[categoryId] ?: return
        if (!state.hasMore || itemIndex < state.loadedCount - 5) return
        loadNextPage(categoryId)
    }

    /** Loads the next page of a row (the category page's "load more"). */
    fun loadNextPage(categoryId: String) {
        val state = categoryPaginationStates[categoryId] ?: return
        val config = savedCatalogs.firstOrNull { it.id == categoryId } ?: return
        if (!state.hasMore || !pageLoadsInFlight.add(categoryId)) return
        viewModelScope.launch {
            try {
                val page = withContext(networkDispatcher) {
                    runCatching { mediaRepository.loadCustomCatalogPage(config, state.nextOffset, PAGE_SIZE) }.getOrNull()
                } ?: return@launch
                val current = _uiState.value.categories.firstOrNull { it.id == categoryId } ?: return@launch
                val seen = current.items.map { it.mediaType to it.id }.toHashSet()
                val merged = current.copy(items = current.items + page.items.filter { seen.add(it.mediaType to it.id) })
                updateMobileCategoryRow(categoryId, merged, page.hasMore && page.items.isNotEmpty(), page.nextOffset)
            } finally {
                pageLoadsInFlight.remove(categoryId)
            }
        }
    }

    /** Puts a row's new items into state and records how far it is paged. */
    internal fun updateMobileCategoryRow(categoryId: String, category: Category, hasMore: Boolean, nextOffset: Int?) {
        categoryPaginationStates[categoryId] = CategoryPaginationState(
            loadedCount = category.items.size,
            hasMore = hasMore,
            nextOffset = nextOffset ?: category.items.size
        )
        val categories = _uiState.value.categories
        val index = categories.indexOfFirst { it.id == categoryId }
        val updated = if (index >= 0) categories.toMutableList().apply { set(index, category) } else categories
        _uiState.value = _uiState.value.copy(
            categories = updated,
            categoryHasMore = _uiState.value.categoryHasMore + (categoryId to hasMore),
        )
    }

    // ---- catalog configs ----------------------------------------------------------------------

    internal fun isCollectionRailConfig(config: CatalogConfig): Boolean = config.kind == CatalogKind.COLLECTION_RAIL

    internal fun isCollectionTileConfig(config: CatalogConfig): Boolean = config.kind == CatalogKind.COLLECTION

    /**
     * The row of collection tiles that starts at [index] of [saved]: a rail and the collections
     * saved after it, or collections saved together without a rail (titled by their pack). A tile
     * opens its collection ("collection:<id>"). Null where no row starts or the row has no tiles.
     */
    internal fun collectionRow(saved: List<CatalogConfig>, index: Int): Category? {
        val start = saved[index]
        val rail = isCollectionRailConfig(start)
        val previous = saved.getOrNull(index - 1)
        if (!rail && previous != null && (isCollectionRailConfig(previous) || isCollectionTileConfig(previous))) return null
        val tiles = saved.drop(if (rail) index + 1 else index).takeWhile { isCollectionTileConfig(it) }
        if (tiles.isEmpty()) return null
        return Category("collection_row_${start.id}", if (rail) start.title else start.getEffectivePackName(), tiles.map {
            MediaItem(title = it.title, image = it.collectionCoverImageUrl.orEmpty(), status = "collection:${it.id}", collectionTileShape = "landscape")
        })
    }

    /** A catalog the user added (not one of the built-in rows). */
    internal fun isCustomCatalogConfig(config: CatalogConfig): Boolean =
        !config.isPreinstalled && config.sourceType != CatalogSourceType.PREINSTALLED &&
            !isCollectionRailConfig(config) && !isCollectionTileConfig(config)

    internal fun isHardCappedTop10Catalog(id: String): Boolean =
        savedCatalogs.firstOrNull { it.id == id }?.let { mediaRepository.isTop10Catalog(it) }
            ?: id.startsWith("top10_")

    internal fun catalogInitialLimit(config: CatalogConfig): Int = if (isHardCappedTop10Catalog(config.id)) 10 else PAGE_SIZE

    internal fun withTop10CapIfNeeded(category: Category): Category = category.withTop10CapIfNeeded()

    @JvmName("withTop10CapIfNeededExt")
    internal fun Category.withTop10CapIfNeeded(): Category =
        if (isHardCappedTop10Catalog(id) && items.size > 10) copy(items = items.take(10)) else this

    /** The first page of a custom catalog, at most as many at once as [limiter] allows. */
    internal suspend fun customCategoryJob(limiter: JobLimiter, config: CatalogConfig, requestId: Long): Category? = limiter.run {
        if (requestId != loadHomeRequestId) return@run null
        val page = runCatching { mediaRepository.loadCustomCatalogPage(config, 0, catalogInitialLimit(config)) }.getOrNull()
            ?: return@run null
        if (page.items.isEmpty()) return@run null
        categoryPaginationStates[config.id] = CategoryPaginationState(
            loadedCount = page.items.size,
            hasMore = page.hasMore && !isHardCappedTop10Catalog(config.id),
            nextOffset = page.nextOffset ?: page.items.size
        )
        Category(config.id, config.title, page.items).withTop10CapIfNeeded()
    }

    /** A preinstalled row with a list address (MDBList): its first page. */
    internal suspend fun mdblistCategory(config: CatalogConfig, requestId: Long): Category? =
        if (requestId != loadHomeRequestId) null else loadCategoryPage(this, config, requestId)

    /** Loads the deferred MDBList rows in the background. */
    internal suspend fun refreshMdblistRows(configs: List<CatalogConfig>, requestId: Long) {
        coroutineScope { loadCategoryBatches(this, configs, requestId, this@HomeViewModel) }
    }

    // ---- items --------------------------------------------------------------------------------

    internal fun isIptvItem(item: MediaItem): Boolean =
        item.status?.let { it.startsWith("iptv:") || it.startsWith("live:") || it.startsWith("channel:") } == true

    internal fun isCollectionItem(item: MediaItem): Boolean = item.status?.startsWith("collection:") == true

    internal fun isSportsHomeItem(item: MediaItem): Boolean = item.status?.startsWith("sports:") == true

    internal fun isActionableMediaItem(item: MediaItem): Boolean = isActionableHomeItem(item)

    fun updateHeroItem(item: MediaItem) {
        if (_uiState.value.heroItem == item) return
        _uiState.value = _uiState.value.copy(
            heroItem = item,
            heroLogoUrl = getCachedLogo("${item.mediaType}_${item.id}"),
        )
        hydrateHeroDetailsIfNeeded(item)
    }

    /** Focus rests on an item: it becomes the hero. */
    fun onFocusChanged(rowIndex: Int, itemIndex: Int, settled: Boolean, category: Category?) {
        val item = category?.items?.getOrNull(itemIndex) ?: return
        if (settled && isActionableMediaItem(item)) updateHeroItem(item)
    }

    private val createdAtMs = SystemClock.elapsedRealtime()
    private val startupWarmupUrls = mutableListOf<String>()
    private var startupHero: MediaItem? = null

    /** The first seconds after start, while the first rows paint; heavy work waits until after. */
    internal fun isStartupSettling(): Boolean = SystemClock.elapsedRealtime() - createdAtMs < STARTUP_SETTLE_MS

    internal fun scheduleStartupImageWarmup(urls: List<String>) {
        synchronized(startupWarmupUrls) { startupWarmupUrls += urls }
        scheduleAfterStartup()
    }

    internal fun scheduleStartupHeroHydration(item: MediaItem) {
        startupHero = item
        scheduleAfterStartup()
    }

    private var startupJob: Job? = null

    private fun scheduleAfterStartup() {
        if (startupJob?.isActive == true) return
        startupJob = viewModelScope.launch {
            delay((STARTUP_SETTLE_MS - (SystemClock.elapsedRealtime() - createdAtMs)).coerceAtLeast(0L))
            val urls = synchronized(startupWarmupUrls) { startupWarmupUrls.toList().also { startupWarmupUrls.clear() } }
            if (urls.isNotEmpty()) preloadLogoImages(urls)
            startupHero?.let { startupHero = null; hydrateHeroDetailsIfNeeded(it) }
        }
    }

    /** Fetches the hero's full details and logo once, if it is still the hero when they arrive. */
    fun hydrateHeroDetailsIfNeeded(item: MediaItem) {
        if (!isActionableMediaItem(item) || isIptvItem(item) || isCollectionItem(item)) return
        viewModelScope.launch {
            val key = "${item.mediaType}_${item.id}"
            val logo = getCachedLogo(key) ?: withContext(networkDispatcher) {
                runCatching { fetchCategoryLogoUrl(item) }.getOrNull()
            }?.also { putCachedLogos(mapOf(key to it)) }
            val current = _uiState.value.heroItem
            if (current?.id == item.id && current.mediaType == item.mediaType) {
                _uiState.value = _uiState.value.copy(heroLogoUrl = logo ?: _uiState.value.heroLogoUrl)
            }
        }
        loadHeroTrailer(item)
    }

    /** The hero's trailer (its YouTube key), fetched once per title while trailers play on the home. */
    private fun loadHeroTrailer(item: MediaItem) {
        val state = _uiState.value
        val key = "${item.mediaType}_${item.id}"
        if (!state.trailerAutoPlay && !state.trailerInCards || heroTrailerRequestKey == key) return
        heroTrailerJob?.cancel()
        heroTrailerRequestKey = key
        _uiState.value = state.copy(heroTrailerUrl = null)
        heroTrailerJob = viewModelScope.launch {
            val videos = withContext(networkDispatcher) {
                runCatching {
                    val api = mediaRepository.tmdbApi
                    if (item.mediaType == MediaType.MOVIE) api.getMovieVideos(item.id, mediaRepository.apiKey)
                    else api.getTvVideos(item.id, mediaRepository.apiKey)
                }.getOrNull()
            } ?: return@launch
            val trailer = videos.results.filter { it.type == "Trailer" }.firstNotNullOfOrNull(::mapVideo)
                ?: videos.results.firstNotNullOfOrNull(::mapVideo)
            if (heroTrailerRequestKey == key) _uiState.value = _uiState.value.copy(heroTrailerUrl = trailer)
        }
    }

    /** Loads logo images into the image cache ahead of their cards. */
    internal fun preloadLogoImages(urls: List<String>, prefetchMax: Int = 12) {
        val loader = context.imageLoader
        urls.take(prefetchMax).forEach { url -> loader.enqueue(ImageRequest.Builder(context).data(url).build()) }
    }

    /** Fetches the logos of [category]'s first cards (more for the focused row), each once. */
    fun preloadLogosForCategory(rowIndex: Int, logoHeavy: Boolean, category: Category) {
        val items = category.items.take(if (logoHeavy) 12 else 6).filter { item ->
            isActionableMediaItem(item) && !isIptvItem(item) && !isCollectionItem(item) &&
                getCachedLogo("${item.mediaType}_${item.id}") == null &&
                logoFetchInFlight.add("${item.mediaType}_${item.id}")
        }
        if (items.isEmpty()) return
        viewModelScope.launch { prefetchLogosAroundCategoryPosition(items) }
    }

    // ---- app update -----------------------------------------------------------------------------

    private fun currentUpdate(): AppUpdate? = when (val status = _uiState.value.appUpdateStatus) {
        is UpdateStatus.UpdateAvailable -> status.update
        is UpdateStatus.Downloading -> status.update
        is UpdateStatus.ReadyToInstall -> status.update
        is UpdateStatus.Failure -> status.update
        null -> null
    }

    fun downloadAppUpdate() {
        val update = currentUpdate() ?: return
        if (_uiState.value.appUpdateStatus is UpdateStatus.Downloading) return
        viewModelScope.launch { downloadAppUpdateBody(update) }
    }

    /** "Later": the dialog closes and stays closed for this release until the app starts again. */
    fun dismissAppUpdateDialog() {
        currentUpdate()?.let { updateStatusManager.sessionIgnoredTag = it.tag }
        _uiState.value = _uiState.value.copy(showAppUpdateDialog = false, isUpdatingBeforeLoad = false)
    }

    /** Never offers this release again. */
    fun ignoreAppUpdate() {
        val update = currentUpdate() ?: return
        _uiState.value = _uiState.value.copy(showAppUpdateDialog = false, isUpdatingBeforeLoad = false)
        viewModelScope.launch { installAppUpdateBody(update) }
    }

    /** Fetches the release's file from the release feed's download folder into [target]. */
    internal suspend fun downloadUpdateFile(update: AppUpdate, target: File): File {
        val feed = Constants.APP_UPDATE_URL.toHttpUrlOrNull() ?: error(context.getString(R.string.update_download_failed))
        val url = feed.resolve("download/${update.tag}/${update.assetName}") ?: error(context.getString(R.string.update_download_failed))
        target.parentFile?.mkdirs()
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) error("HTTP ${response.code}")
            val total = body.contentLength()
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) updateStatusManager.updateStatus(UpdateStatus.Downloading(done.toFloat() / total, update))
                    }
                }
            }
        }
        return target
    }

    /** Installs the downloaded release, or first asks for the permission to install apps. */
    fun installAppUpdateOrRequestPermission() {
        val ready = updateStatusManager.status.value as? UpdateStatus.ReadyToInstall ?: return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching { installDownloadedUpdate(context, ready) }.onFailure { error ->
                updateStatusManager.updateStatus(UpdateStatus.Failure(error.message ?: context.getString(R.string.update_download_failed), ready.update))
            }
        }
    }

    // ---- logos --------------------------------------------------------------------------------

    /**
     * The Favorite TV row: the IPTV channels marked favourite, each opening the live screen on its
     * group. Empty when the profile hides it or has none; unavailable when the channels can't be read.
     */
    internal suspend fun favoriteTvOutcome(): FavoriteTvOutcome {
        if (observedIptvFavoritesOnHome == false || iptvRepository.favoriteChannels().isEmpty()) return FavoriteTvOutcome.Empty
        val snapshot = runCatching { iptvRepository.loadSnapshot(profileOnly = true) }.getOrNull()
            ?: return FavoriteTvOutcome.Unavailable
        val byId = snapshot.channels.associateBy { it.id }
        val channels = snapshot.favoriteChannels.mapNotNull { byId[it] }
        if (channels.isEmpty()) return FavoriteTvOutcome.Empty
        return FavoriteTvOutcome.Available(
            Category("favorite_tv", context.getString(R.string.home_favorite_tv), channels.map { channel ->
                MediaItem(id = channel.id.hashCode(), title = channel.name, image = channel.logo.orEmpty(), status = "iptv:" + channel.group)
            })
        )
    }

    /** Another IPTV source: the favourites are read again with the rows. */
    internal fun rebuildFavoriteTvAfterSourceChange() = loadHomeData()

    /** A new content language makes the logos and ratings fetched in the old one stale. */
    internal fun invalidateContentLanguageCaches() {
        cachedLogos.clear()
        cardImdbRatings.clear()
        lastResolvedBaseCategories = emptyList()
    }

    internal fun getCachedLogo(key: String): String? = cachedLogos[key]

    internal fun putCachedLogos(logos: Map<String, String>): Boolean {
        var changed = false
        logos.forEach { (key, url) -> if (cachedLogos.put(key, url) != url) changed = true }
        return changed
    }

    internal fun scheduleLogoCachePublish(immediate: Boolean) {
        _uiState.value = _uiState.value.copy(cardLogoUrls = HashMap(cachedLogos))
    }

    internal fun replaceCardLogoState(logos: Map<String, String>) {
        putCachedLogos(logos)
        scheduleLogoCachePublish(immediate = true)
    }

    private companion object {
        const val PAGE_SIZE = 20
        const val STARTUP_SETTLE_MS = 2500L
        const val CUSTOM_CATALOG_PUBLISH_MS = 400L
    }
}

/** Patterns of the ViewModel. */
internal object HomeVMRegexes {
    /** Characters not kept in a downloaded file's name. */
    val FILE_NAME_REGEX = Regex("[^A-Za-z0-9._-]")
}

/** Whether any row loaded real titles in this load. */
class FreshCatalogRows(@Volatile var hasRealItems: Boolean = false)

/** Lets at most [limit] jobs run at once. */
class JobLimiter(limit: Int) {
    private val semaphore = Semaphore(limit)

    suspend fun <T> run(block: suspend () -> T): T = semaphore.withPermit { block() }
}

/**
 * [state] with the title cards marked by the watched history: a movie by [watchedMovies] (TMDB
 * ids), a show by its [watchedEpisodes] ("show_tmdb:ID:S:E") and watched once all are. Continue
 * Watching, live, collection and placeholder cards are left as they are.
 */
internal fun withWatchedBadges(state: HomeUiState, watchedMovies: Set<Int>, watchedEpisodes: Set<String>): HomeUiState {
    val episodesByShow = watchedEpisodes.groupingBy { it.split(':').getOrNull(1)?.toIntOrNull() }.eachCount()
    return state.copy(categories = state.categories.map { category ->
        if (category.id == "continue_watching") return@map category
        category.copy(items = category.items.map { item ->
            when {
                item.isPlaceholder || item.status != null -> item
                item.mediaType == MediaType.MOVIE -> item.copy(isWatched = item.id in watchedMovies)
                else -> {
                    val watched = episodesByShow[item.id]
                    item.copy(
                        watchedEpisodes = watched ?: item.watchedEpisodes,
                        isWatched = watched != null && item.totalEpisodes != null && watched >= item.totalEpisodes,
                    )
                }
            }
        })
    })
}
