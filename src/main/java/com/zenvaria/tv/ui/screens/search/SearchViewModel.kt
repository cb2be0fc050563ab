/*
 * Holds the search screen's SearchUiState and runs the loads behind it through MediaRepository,
 * passing search, row and grid results through KidsContentFilter before they reach state.
 * updateQuery debounces typing and replaces searchJob. setDiscoverType, updateFilters and
 * clearFilters all funnel into loadDiscover, which cancels the running row and grid jobs and then
 * chooses by DiscoverFilters.usesGrid. It either loads five discover rows in parallel or starts
 * the paged grid. The grid advances through gridNextPage in loadGridPage, driven by loadMoreGrid
 * and retryDiscoverGrid, whose guards read the grid flags in state. Each launched job rethrows
 * CancellationException, so a load that newer input replaced never shows as a failure.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.RecentSearchRepository
import com.zenvaria.tv.data.repository.TraktRepository
import java.time.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the discover rows and grid show: movies, shows, anime (TV with the anime keyword) or both. */
enum class DiscoverType { MOVIES, ANIME, TV_SHOWS, ALL }

/**
 * The search screen's state holder: a typed query searches titles and people (or runs a smart
 * query such as "similar to <title>"); an empty query shows the discover rows of the chosen
 * [DiscoverType], or, once a filter beyond genres is set, a paged discover grid.
 */
class SearchViewModel(
    val mediaRepository: MediaRepository,
    private val traktRepository: TraktRepository,
    private val recentSearchRepository: RecentSearchRepository,
    private val kidsContentFilter: KidsContentFilter,
) : ViewModel() {

    /** One discover request: the TMDB sort, the vote-count floor [limit] and the date window. */
    data class DiscoverRequest(
        val type: DiscoverType,
        val genresParam: String,
        val today: String,
        val sort: String,
        val limit: Int,
        val from: String? = null,
        val minRatingCount: Int = 1,
    )

    /** A query in words: titles similar to one, or a type/genre/sort/vote-floor discover. */
    data class SmartQuery(
        val similarTo: String?,
        val genreId: String?,
        val type: DiscoverType,
        val sort: String,
        val minVotes: Int,
    )

    internal val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    val recentSearches: StateFlow<List<String>> get() = recentSearchRepository.recentSearches

    /**
     * Handles of the latest search, row and grid loads. Each new load cancels the one it replaces,
     * so results for stale input never land in state.
     */
    private var searchJob: Job? = null
    private var discoverJob: Job? = null
    private var gridJob: Job? = null
    /**
     * The next discover page the grid will request. loadDiscover resets it to 1 for each fresh
     * grid, and each fetched page advances it, so a paused or retried scan goes on where it
     * stopped.
     */
    private var gridNextPage = 1

    /**
     * The default state is MOVIES with no filters, so the first load takes the row path.
     */
    init {
        loadDiscover()
    }

    fun updateQuery(query: String) {
        // An unchanged query returns early, so it does not cancel and restart the search already
        // in flight.
        if (query == _uiState.value.query) return
        _uiState.update { it.copy(query = query) }
        searchJob?.cancel()
        // A blank query drops results and errors at once, with no debounce, and leaves the
        // previous search cancelled.
        if (query.isBlank()) {
            _uiState.update { it.copy(isLoading = false, searchResults = emptyList(), searchError = null) }
            return
        }
        _uiState.update { it.copy(isLoading = true, searchError = null) }
        searchJob = viewModelScope.launch {
            // The delay is the debounce: typing again within 350 ms cancels this job while it
            // waits, so only the last text of a burst is searched.
            delay(SEARCH_DEBOUNCE_MS)
            try {
                val rows = searchRows(query.trim())
                _uiState.update { it.copy(isLoading = false, searchResults = rows) }
                // Only a query that found something is remembered, and it is stored untrimmed.
                if (rows.isNotEmpty()) recentSearchRepository.add(query)
                loadDiscoverRowsBatch(rows)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Falls back to the exception's class name when it has no message.
                _uiState.update { it.copy(isLoading = false, searchResults = emptyList(), searchError = e.message ?: e.javaClass.simpleName) }
            }
        }
    }

    fun clearRecentSearches() = recentSearchRepository.clear()

    /** The rows of a query: a smart query's one row, else the titles and the titles of the people found. */
    private suspend fun searchRows(query: String): List<Category> {
        // A smart query takes over entirely: it yields at most one row, titled "Similar to X" or
        // with the query itself, and the plain title and people search is skipped.
        parseSmartQuery(query)?.let { smart ->
            val title = smart.similarTo?.let { "Similar to $it" } ?: query
            val items = kidsContentFilter.filter(executeSmartSearchItems(smart))
            return listOfNotNull(items.takeIf { it.isNotEmpty() }?.let { Category("smart", title, it) })
        }
        return coroutineScope {
            // Both searches run in parallel in this scope. If either throws, the other is
            // cancelled and the exception reaches the catch in updateQuery.
            val titles = async { mediaRepository.search(query) }
            val withPeople = async { mediaRepository.searchWithPeople(query) }
            val titleItems = kidsContentFilter.filter(titles.await())
            val titleKeys = titleItems.map { "${it.mediaType}_${it.id}" }.toSet()
            val peopleItems = kidsContentFilter.filter(withPeople.await())
                .filterNot { "${it.mediaType}_${it.id}" in titleKeys }
            // listOfNotNull leaves out empty rows, so a query with no hits gives an empty list.
            listOfNotNull(
                titleItems.takeIf { it.isNotEmpty() }?.let { Category("search_titles", "Titles", it) },
                peopleItems.takeIf { it.isNotEmpty() }?.let { Category("search_people", "From people", it) },
            )
        }
    }

    /** "similar to X" / "like X", or "<genre> <movies|shows|anime>" with an optional "top rated" / "new". */
    private fun parseSmartQuery(query: String): SmartQuery? {
        val lower = query.lowercase()
        // Prefixes are matched against the lowercased text, but the title is cut from the original
        // query and keeps its case, so "Like Alien" gives similarTo "Alien" with type ALL.
        SIMILAR_PREFIXES.firstOrNull { lower.startsWith(it) }?.let { prefix ->
            val title = query.substring(prefix.length).trim()
            if (title.isEmpty()) return null
            return SmartQuery(title, null, DiscoverType.ALL, "popularity.desc", 0)
        }
        val words = lower.split(' ').filter { it.isNotBlank() }
        // Type words must match whole words, and anime is checked first, so "anime movies" is
        // ANIME. A query with none of these words is not a smart query.
        val type = when {
            words.any { it == "anime" } -> DiscoverType.ANIME
            words.any { it == "movies" || it == "movie" || it == "films" } -> DiscoverType.MOVIES
            words.any { it == "shows" || it == "series" } -> DiscoverType.TV_SHOWS
            else -> return null
        }
        // The genre is the first DISCOVER_GENRES name found anywhere in the text, in list order,
        // so "crime drama shows" picks Crime (80). A query naming no genre returns null.
        val genre = DISCOVER_GENRES.firstOrNull { g -> lower.contains(g.name.lowercase()) } ?: return null
        // Example: "top rated horror movies" gives MOVIES, genreId "27", sort vote_average.desc
        // and minVotes 200; without "top rated" or "best" it is popularity.desc with 0.
        val topRated = lower.contains("top rated") || lower.contains("best")
        return SmartQuery(
            similarTo = null,
            genreId = genre.id.toString(),
            type = type,
            sort = if (topRated) "vote_average.desc" else "popularity.desc",
            minVotes = if (topRated) 200 else 0,
        )
    }

    // ---- discover rows -------------------------------------------------------------------------

    fun setDiscoverType(type: DiscoverType) {
        // The same type returns early with no reload, and the filters carry over to the new type.
        if (type == _uiState.value.discoverType) return
        _uiState.update { it.copy(discoverType = type) }
        loadDiscover()
    }

    fun updateFilters(transform: (DiscoverFilters) -> DiscoverFilters) {
        // The transform sees the current filters. A result that is equal by data class equality
        // skips both the update and the reload.
        val filters = transform(_uiState.value.filters)
        if (filters == _uiState.value.filters) return
        _uiState.update { it.copy(filters = filters) }
        loadDiscover()
    }

    /**
     * Clearing goes through updateFilters, so clearing filters that are already at their defaults
     * does nothing.
     */
    fun clearFilters() = updateFilters { DiscoverFilters() }

    /** The rows when only genres are set, the grid once a decade, country, rating or sort is set. */
    private fun loadDiscover() {
        // Both jobs are cancelled first, so rows or grid pages for the previous type or filters
        // cannot overwrite the new state.
        discoverJob?.cancel()
        gridJob?.cancel()
        // This snapshot already holds the caller's update; the row job reads type and genres from
        // it, not from later state.
        val state = _uiState.value
        if (state.filters.usesGrid) {
            // A new grid starts from page 1 with gridHasMore true, so the loadMoreGrid guard lets
            // it continue, and the rows are cleared.
            gridNextPage = 1
            _uiState.update { it.copy(discoverRows = emptyList(), gridItems = emptyList(), gridLoadFailed = false, gridScanPaused = false, gridHasMore = true) }
            loadGridPage()
            return
        }
        _uiState.update { it.copy(isDiscoverLoading = true, discoverRowsFailed = false, gridItems = emptyList(), gridLoadFailed = false, gridScanPaused = false) }
        discoverJob = viewModelScope.launch {
            // Today is read once, so all five rows share the same date and window bounds: one year
            // back for the second row, three months back for the fourth.
            val today = LocalDate.now()
            val genres = state.filters.genresParam
            val rows = try {
                coroutineScope {
                    // The five rows load in parallel. If one throws, the rest are cancelled and
                    // the catch turns the whole set into null, which sets discoverRowsFailed; a
                    // row that returns null is just left out.
                    listOf(
                        async { trendingRow(state.discoverType, genres, today.toString()) },
                        async { popularThisYearRow(state.discoverType, genres, today.toString(), today.minusYears(1).toString()) },
                        async { topRatedRow(state.discoverType, genres, today.toString()) },
                        async { newReleasesRow(state.discoverType, genres, today.toString(), today.minusMonths(3).toString()) },
                        async { hiddenGemsRow(state.discoverType, genres, today.toString()) },
                    ).map { it.await() }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            _uiState.update {
                it.copy(isDiscoverLoading = false, discoverRows = rows?.filterNotNull().orEmpty(), discoverRowsFailed = rows == null)
            }
            rows?.filterNotNull()?.let { loadDiscoverRowsBatch(it) }
        }
    }

    /**
     * Wraps the constructor. With the defaults there is no start date, and a row needs at least
     * one title.
     */
    fun discoverRequest(
        type: DiscoverType,
        genresParam: String,
        today: String,
        sort: String,
        limit: Int,
        from: String? = null,
        minRatingCount: Int = 1,
    ): DiscoverRequest = DiscoverRequest(type, genresParam, today, sort, limit, from, minRatingCount)

    /** A row of the request's titles released in its window, or null with fewer than minRatingCount. */
    suspend fun buildRow(title: String, request: DiscoverRequest): Category? {
        // Movie discovery uses the movie genre ids as given, and TV types map them first. ALL
        // fetches both in parallel and alternates them with interleave.
        val genres = request.genresParam
        val items = when (request.type) {
            DiscoverType.MOVIES -> fetchDiscoverMovies(request, genres)
            DiscoverType.ANIME, DiscoverType.TV_SHOWS -> fetchDiscoverTv(request, mapMovieGenresToTvGenres(genres).orEmpty())
            DiscoverType.ALL -> coroutineScope {
                val movies = async { fetchDiscoverMovies(request, genres) }
                val shows = async { fetchDiscoverTv(request, mapMovieGenresToTvGenres(genres).orEmpty()) }
                interleave(movies.await(), shows.await())
            }
        }
        val shown = kidsContentFilter.filter(items.filter { inWindow(it, request.from, request.today) })
        // minRatingCount acts here as a floor on the number of titles shown; with the default 1,
        // an empty row returns null.
        if (shown.size < request.minRatingCount) return null
        // The row id comes from the type and title, so TV_SHOWS with "Hidden Gems" gives
        // discover_tv_shows_hidden_gems.
        return Category("discover_${request.type.name.lowercase()}_${title.lowercase().replace(' ', '_')}", title, shown)
    }

    /**
     * A blank genre list becomes null, and only page 1 is requested.
     */
    suspend fun discoverMoviesFor(request: DiscoverRequest, genres: String): List<MediaItem> =
        mediaRepository.discoverMovies(genres.ifBlank { null }, request.sort, request.limit, 1)

    suspend fun discoverTvFor(request: DiscoverRequest, genres: String): List<MediaItem> {
        // The movie sort is converted with tvSort. ANIME adds genre 16 through buildAnimeGenre
        // plus the ANIME_KEYWORD filter. Other types pass the genres unchanged, so callers map
        // movie genres first.
        val sort = tvSort(request.sort)
        return if (request.type == DiscoverType.ANIME) {
            mediaRepository.discoverTv(buildAnimeGenre(genres.ifBlank { null }), sort, request.limit, 1, withKeywords = ANIME_KEYWORD)
        } else {
            mediaRepository.discoverTv(genres.ifBlank { null }, sort, request.limit, 1)
        }
    }

    private fun inWindow(item: MediaItem, from: String?, today: String): Boolean {
        // A title with no release date passes only windows without a start. Dates compare as
        // strings, which orders them correctly only when both sides are yyyy-MM-dd, the form
        // LocalDate.toString gives for today and from.
        val date = item.releaseDate?.takeIf { it.isNotBlank() } ?: return from == null
        return date <= today && (from == null || date >= from)
    }

    // ---- discover grid -------------------------------------------------------------------------

    /** Loads the next grid pages again after a failure, or scans on after a pause. */
    fun retryDiscoverGrid() {
        // Ignored while a grid load runs. Clearing both flags also reopens the loadMoreGrid guard.
        if (gridJob?.isActive == true) return
        _uiState.update { it.copy(gridLoadFailed = false, gridScanPaused = false) }
        loadGridPage()
    }

    fun loadMoreGrid() {
        val state = _uiState.value
        // No load starts while one runs, after the last page, after a failure or during a pause;
        // the last two wait for retryDiscoverGrid.
        if (gridJob?.isActive == true || !state.gridHasMore || state.gridLoadFailed || state.gridScanPaused) return
        loadGridPage()
    }

    /**
     * Scans discover pages until [GRID_BATCH] new titles pass the decade, country and rating
     * filters. After [GRID_SCAN_PAGES] pages without enough of them the scan pauses: the retry tile
     * goes on from there.
     */
    private fun loadGridPage() {
        // Type and filters are read once here, so a change during a scan only takes effect through
        // loadDiscover, which cancels this job.
        val state = _uiState.value
        val filters = state.filters
        _uiState.update { it.copy(isGridLoading = true) }
        gridJob = viewModelScope.launch {
            val found = mutableListOf<MediaItem>()
            var scanned = 0
            var hasMore = true
            try {
                // Worked case: if five pages yield 12 matches, the loop stops at GRID_SCAN_PAGES
                // with hasMore true, so gridScanPaused is set. An empty page sets hasMore false
                // and ends the grid.
                while (found.size < GRID_BATCH && scanned < GRID_SCAN_PAGES && hasMore) {
                    val page = fetchGridPage(state.discoverType, filters, gridNextPage)
                    // The counter advances only after a page arrives, so a fetch that throws asks
                    // for the same page again on retry.
                    gridNextPage++
                    scanned++
                    hasMore = page.isNotEmpty()
                    found += kidsContentFilter.filter(page.filter(filters::matches))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isGridLoading = false, gridLoadFailed = true) }
                return@launch
            }
            _uiState.update {
                // Pages can repeat titles, and ALL mixes movies and shows, so items are
                // deduplicated by mediaType_id and the first copy is kept.
                val items = (it.gridItems + found).distinctBy { item -> "${item.mediaType}_${item.id}" }
                // gridScanPaused is judged by this run's matches counted before deduplication.
                it.copy(
                    isGridLoading = false,
                    gridItems = items,
                    gridHasMore = hasMore,
                    gridScanPaused = hasMore && found.size < GRID_BATCH,
                )
            }
            loadDiscoverRowsBatch(listOf(Category("discover_grid", "", found)))
        }
    }

    private suspend fun fetchGridPage(type: DiscoverType, filters: DiscoverFilters, page: Int): List<MediaItem> {
        // Blank genres become null, and mapMovieGenresToTvGenres passes null through as null.
        val genres = filters.genresParam.ifBlank { null }
        // Only TOP_RATED sets a vote floor, of 200; other sorts send null.
        val minVotes = if (filters.sort == SortOption.TOP_RATED) TOP_RATED_MIN_VOTES else null
        val country = filters.country?.code
        return when (type) {
            DiscoverType.MOVIES -> mediaRepository.discoverMovies(genres, filters.sort.movieSort, minVotes, page, originCountry = country)
            DiscoverType.TV_SHOWS -> mediaRepository.discoverTv(mapMovieGenresToTvGenres(genres), filters.sort.tvSort, minVotes, page, originCountry = country)
            DiscoverType.ANIME -> mediaRepository.discoverTv(
                buildAnimeGenre(mapMovieGenresToTvGenres(genres)), filters.sort.tvSort, minVotes, page,
                withKeywords = ANIME_KEYWORD, originCountry = country
            )
            // ALL asks both endpoints for the same page number and alternates their results.
            DiscoverType.ALL -> coroutineScope {
                val movies = async { mediaRepository.discoverMovies(genres, filters.sort.movieSort, minVotes, page, originCountry = country) }
                val shows = async { mediaRepository.discoverTv(mapMovieGenresToTvGenres(genres), filters.sort.tvSort, minVotes, page, originCountry = country) }
                interleave(movies.await(), shows.await())
            }
        }
    }

    /**
     * tvSort replaces primary_release_date before release_date, because the reverse order would
     * leave "primary_first_air_date"; original_title is likewise replaced before title. So
     * "primary_release_date.desc" becomes "first_air_date.desc", "title.asc" becomes "name.asc",
     * and "popularity.desc" stays as it is.
     */
    companion object {
        private const val SEARCH_DEBOUNCE_MS = 350L
        /**
         * GRID_BATCH and GRID_SCAN_PAGES bound one scan: it stops at 20 new matches or after 5
         * pages, whichever comes first.
         */
        private const val GRID_BATCH = 20
        private const val GRID_SCAN_PAGES = 5
        private const val TOP_RATED_MIN_VOTES = 200
        const val ANIME_KEYWORD = "210024"
        /**
         * These are tried in list order against the lowercased query, and the first match wins.
         */
        private val SIMILAR_PREFIXES = listOf("similar to ", "like ", "movies like ", "shows like ")

        /** TMDB's TV discover names the date and title sorts after air dates and names. */
        fun tvSort(sort: String): String = sort
            .replace("primary_release_date", "first_air_date")
            .replace("release_date", "first_air_date")
            .replace("original_title", "original_name")
            .replace("title", "name")
    }
}

internal val EMPTY_MEDIA_ITEMS: List<MediaItem> = emptyList()

/** Movie genre ids (comma list) as TV genre ids; movie genres TV lacks are dropped. Null when none is left. */
internal fun mapMovieGenresToTvGenres(genres: String?): String? = genres
    ?.split(',')
    ?.mapNotNull { it.trim().toIntOrNull() }
    ?.mapNotNull { id -> if (id in TV_GENRE_IDS) id else MOVIE_TO_TV_GENRE[id] }
    ?.distinct()
    ?.takeIf { it.isNotEmpty() }
    ?.joinToString(",")

/** Anime is animation: the TV genres with Animation (16) added. */
internal fun buildAnimeGenre(tvGenres: String?): String? =
    (listOf("16") + tvGenres?.split(',').orEmpty().map { it.trim() }.filter { it.isNotEmpty() }).distinct().joinToString(",")

/** a0, b0, a1, b1, …; the rest of the longer list at the end. */
internal fun interleave(first: List<MediaItem>, second: List<MediaItem>): List<MediaItem> {
    val out = ArrayList<MediaItem>(first.size + second.size)
    // Example: [a0, a1, a2] and [b0] give a0, b0, a1, a2. The output list is sized for both inputs
    // up front.
    for (i in 0 until maxOf(first.size, second.size)) {
        first.getOrNull(i)?.let(out::add)
        second.getOrNull(i)?.let(out::add)
    }
    return out
}

private val TV_GENRE_IDS = setOf(10759, 16, 35, 80, 99, 18, 10751, 10762, 9648, 10763, 10764, 10765, 10766, 10767, 10768, 37)
/**
 * Ids already in TV_GENRE_IDS pass unchanged, ids in this map are replaced and all others are
 * dropped. So "12,28,27" gives "10759" after distinct, and "27" alone gives null.
 */
private val MOVIE_TO_TV_GENRE = mapOf(28 to 10759, 12 to 10759, 14 to 10765, 878 to 10765, 10752 to 10768, 53 to 9648)
