/*
 * Loads titles from TMDB as MediaItem cards and turns catalog sources (TMDB lists, keywords and
 * genres, Trakt and MDBList lists, addon catalogs, home server libraries, YouTube collections)
 * into (MediaType, id) refs. Entries from outside TMDB are matched by a "tmdb:" id, an IMDb id or
 * a title search; addon entries with no match become cards with negative ids kept in addonNative.
 * In-memory maps keyed by itemKey (e.g. "MOVIE_603") hold cards, external ids, season episodes,
 * IMDb ids and logos. The first three expire after CACHE_TTL_MS, while IMDb ids and logos have no
 * time limit. Details calls store fully detailed cards that lighter cards do not replace while
 * they are fresh.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StreamApi
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.api.TmdbExternalIds
import com.zenvaria.tv.data.api.TmdbListResponse
import com.zenvaria.tv.data.api.TmdbMediaItem
import com.zenvaria.tv.data.api.TmdbMovieDetails
import com.zenvaria.tv.data.api.TmdbTvDetails
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.CatalogUrlParser
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.ContentRating
import com.zenvaria.tv.util.ParsedCatalogUrl
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import retrofit2.HttpException

/**
 * Titles, rows and catalogs from TMDB, addon catalogs and home servers, with an in-memory cache
 * of the items already loaded.
 */
@Singleton
class MediaRepository @Inject constructor(
    val tmdbApi: TmdbApi,
    private val streamApi: StreamApi,
    private val homeServerRepository: HomeServerRepository,
    private val traktApi: TraktApi,
    private val mdbListRepository: MdbListRepository,
    internal val streamRepository: StreamRepository,
    val simklListsRepository: SimklListsRepository? = null
) {
    /**
     * nextOffset is the offset to ask for next; loadHomeServerCatalogPage sets it from the server
     * items read, including those that found no match.
     */
    class CategoryPageResult(
        val items: List<MediaItem>,
        val hasMore: Boolean,
        val nextOffset: Int? = null
    )

    /**
     * complete is true when no source had more refs than were asked for.
     */
    class CollectionSourceRefs(val refs: List<Pair<MediaType, Int>>, val complete: Boolean)

    /**
     * nextOffset counts the entries taken from the addon, including those that did not resolve to
     * a ref.
     */
    class AddonCatalogRefsPage(val refs: List<Pair<MediaType, Int>>, val hasMore: Boolean, val nextOffset: Int)

    /**
     * In loadAddonCatalogRefsPage addonId is the catalog's own id; it also seeds the negative ids
     * of unmatched entries.
     */
    data class AddonCatalogDescriptor(val addonId: String, val catalogType: String, val catalogId: String)

    /** An addon catalog entry that still has to be matched to a TMDB title. */
    data class UnresolvedAddonMeta(val id: String, val type: String, val name: String?, val year: Int?, val poster: String?)

    /**
     * timestamp is the write time in ms; getFromCache treats an entry as missing once it is
     * CACHE_TTL_MS old.
     */
    class CacheEntry<T>(val value: T, val timestamp: Long)

    /**
     * fullDetails is true only for entries written by cacheFullDetailsItem.
     */
    class MediaCacheEntry(val item: MediaItem, val timestamp: Long, val fullDetails: Boolean)

    /** Cards for addon titles that have no TMDB match; they carry negative ids. */
    inner class AddonNativeCards {
        /**
         * Keyed by itemKey, so one negative id can hold one card per media type.
         */
        private val cards = ConcurrentHashMap<String, MediaItem>()

        fun card(mediaType: MediaType, id: Int): MediaItem? = cards[itemKey(mediaType, id)]

        fun put(item: MediaItem) {
            cards[itemKey(item.mediaType, item.id)] = item
        }

        /**
         * Scans every card; if the same negative id exists under both types, whichever the map
         * yields first decides.
         */
        fun typeOf(id: Int): MediaType? = cards.values.firstOrNull { it.id == id }?.mediaType
    }

    val apiKey: String get() = Constants.TMDB_API_KEY

    /** The TMDB language of titles and overviews, e.g. "en-US". */
    @Volatile
    var contentLanguage: String = "en-US"

    /** Also the lock under which fully loaded details are written. */
    internal val detailsCache = ConcurrentHashMap<String, MediaCacheEntry>()
    /**
     * Four permits shared by every caller of this singleton repository.
     */
    internal val collectionCardSlots = Semaphore(COLLECTION_CARD_SLOTS)
    internal val addonNative = AddonNativeCards()
    internal val episodeImdbIdCache = ConcurrentHashMap<String, CacheEntry<String>>()
    internal val seasonEpisodesCache = ConcurrentHashMap<String, CacheEntry<List<Episode>>>()
    /**
     * With no subscriber an emitted pair is lost; otherwise up to 16 pairs are buffered before
     * emit must wait for slow subscribers.
     */
    internal val _episodeRatingsUpdated = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 16)
    val episodeRatingsUpdated: SharedFlow<Pair<Int, Int>> get() = _episodeRatingsUpdated

    /**
     * Read through getFromCache, so entries count only for CACHE_TTL_MS.
     */
    private val externalIdsCache = ConcurrentHashMap<String, CacheEntry<TmdbExternalIds>>()
    /**
     * IMDb ids and logos below are never timed out or removed.
     */
    private val imdbIdCache = ConcurrentHashMap<String, String>()
    private val logoCache = ConcurrentHashMap<String, String>()

    // ---- cache -------------------------------------------------------------------------------

    internal fun <T> getFromCache(cache: Map<String, CacheEntry<T>>, key: String): T? {
        val entry = cache[key] ?: return null
        // A stale entry gives null but stays in the map until the next write for its key.
        return entry.value.takeIf { System.currentTimeMillis() - entry.timestamp < CACHE_TTL_MS }
    }

    fun getCachedItem(mediaType: MediaType, id: Int): MediaItem? {
        val entry = detailsCache[itemKey(mediaType, id)] ?: return null
        // The same 30-minute limit applies whether or not the entry holds full details.
        return entry.item.takeIf { System.currentTimeMillis() - entry.timestamp < CACHE_TTL_MS }
    }

    /** Caches a card; an entry with full details is not replaced by a lighter card. */
    fun cacheItem(item: MediaItem) {
        // compute runs the update atomically for this key, so concurrent writes of one title
        // cannot interleave; the result is cast back to MediaCacheEntry.
        detailsCache.compute(itemKey(item.mediaType, item.id)) { key, existing ->
            MediaCacheUpdater(System.currentTimeMillis(), this, item).invoke(key, existing) as MediaCacheEntry
        }
    }

    fun cacheItems(items: List<MediaItem>) = items.forEach(::cacheItem)

    fun cacheFullDetailsItem(item: MediaItem) {
        // Unconditional overwrite with fullDetails set, which cacheItem then keeps for 30 minutes
        // against lighter cards.
        detailsCache[itemKey(item.mediaType, item.id)] = MediaCacheEntry(item, System.currentTimeMillis(), true)
    }

    fun cacheImdbId(mediaType: MediaType, id: Int, imdbId: String) {
        // A blank id is ignored, so it never erases an id stored earlier.
        if (imdbId.isNotBlank()) imdbIdCache[itemKey(mediaType, id)] = imdbId
    }

    fun getCachedImdbId(mediaType: MediaType, id: Int): String? = imdbIdCache[itemKey(mediaType, id)]

    fun cacheLogoUrl(mediaType: MediaType, id: Int, logoUrl: String?) {
        // Same rule for logos: null or blank leaves any earlier URL in place.
        if (!logoUrl.isNullOrBlank()) logoCache[itemKey(mediaType, id)] = logoUrl
    }

    fun addonNativeCard(mediaType: MediaType, id: Int): MediaItem? = addonNative.card(mediaType, id)

    /**
     * Needs both a negative id and a registered card; a negative id with no card gives false.
     */
    fun isAddonNative(id: Int): Boolean = id < 0 && addonNative.typeOf(id) != null

    fun addonNativeType(id: Int): MediaType? = if (id < 0) addonNative.typeOf(id) else null

    // ---- details -----------------------------------------------------------------------------

    suspend fun getMovieDetails(movieId: Int): MediaItem = coroutineScope {
        val details = MovieDetailsFetch(this@MediaRepository, movieId)(this)
        // The content rating is chosen from the movie's release dates for the current
        // contentLanguage.
        val item = details.toMediaItem().copy(contentRating = ContentRating.forMovie(details.releaseDates, contentLanguage))
        cacheFullDetailsItem(item)
        item
    }

    suspend fun getTvDetails(tvId: Int): MediaItem {
        val details = fetchTvDetails(tvId)
        // For shows the rating comes from the details' content ratings instead of release dates.
        val item = details.toMediaItem().copy(contentRating = ContentRating.forTv(details.contentRatings, contentLanguage))
        cacheFullDetailsItem(item)
        return item
    }

    /** The cached or freshly loaded card of a title; lookup failures give null. */
    suspend fun catalogItemFor(mediaType: MediaType, id: Int): MediaItem? {
        // A fresh cached card, light or full, is returned without any request.
        getCachedItem(mediaType, id)?.let { return it }
        // Negative ids never reach TMDB: they give the addon card of that type, or null.
        if (id < 0) return addonNative.card(mediaType, id)
        return when (mediaType) {
            MediaType.MOVIE -> getMovieDetails(id)
            MediaType.TV -> getTvDetails(id)
        }
    }

    suspend fun getMovieExternalIds(movieId: Int): TmdbExternalIds? = coroutineScope {
        MovieExternalIdsFetch(this@MediaRepository, movieId)(this)
    }

    suspend fun getTvExternalIds(tvId: Int): TmdbExternalIds? = fetchTvExternalIds(tvId)

    suspend fun resolveExternalIds(mediaType: MediaType, id: Int): TmdbExternalIds? {
        val key = itemKey(mediaType, id)
        // A fresh hit skips the request; stale or missing entries go to TMDB.
        getFromCache(externalIdsCache, key)?.let { return it }
        // Any failure gives null and caches nothing, so the next call tries again.
        val ids = runCatching {
            when (mediaType) {
                MediaType.MOVIE -> tmdbApi.getMovieExternalIds(id, apiKey)
                MediaType.TV -> tmdbApi.getTvExternalIds(id, apiKey)
            }
        }.getOrNull() ?: return null
        externalIdsCache[key] = CacheEntry(ids, System.currentTimeMillis())
        // Fills the IMDb id cache as well, so getCachedImdbId can answer later without a request.
        ids.imdbId?.let { cacheImdbId(mediaType, id, it) }
        return ids
    }

    /**
     * The services [tmdbId] streams on in [region] (a country code; blank means US): subscription,
     * free and with-ads providers, once each, in TMDB's display order. Rent and buy are left out;
     * a failed read gives none.
     */
    suspend fun getStreamingServices(mediaType: MediaType, tmdbId: Int, region: String): StreamingServicesResult {
        // " gb " becomes "GB"; a blank region becomes "US".
        val country = region.trim().uppercase(Locale.ROOT).ifEmpty { "US" }
        val providers = runCatching {
            // The answer is keyed by country; a country not listed gives null, so no services and
            // no link.
            tmdbApi.getWatchProviders(if (mediaType == MediaType.TV) "tv" else "movie", tmdbId, apiKey).results?.get(country)
        }.getOrNull()
        // distinctBy keeps the first copy, so a provider listed as subscription and with-ads keeps
        // its subscription entry; the list is then sorted by displayPriority, lowest first.
        val services = providers?.let { it.flatrate.orEmpty() + it.free.orEmpty() + it.ads.orEmpty() }.orEmpty()
            .distinctBy { it.providerId }
            .sortedBy { it.displayPriority }
            .map { StreamingService(it.providerId, it.providerName, tmdbImageUrl("w92", it.logoPath)) }
        return StreamingServicesResult(country, services, providers?.link)
    }

    /** A title in [language] without the appended details, for launcher rows. */
    suspend fun getLightweightMovieTitle(id: Int, language: String): String? =
        tmdbApi.getMovieDetails(id, apiKey, language, appendToResponse = null).title

    suspend fun getLightweightTvTitle(id: Int, language: String): String? =
        tmdbApi.getTvDetails(id, apiKey, language, appendToResponse = null).name

    /** One episode of a show (its name and still), read from its season. */
    suspend fun getLightweightEpisode(id: Int, season: Int, episode: Int, language: String): TmdbEpisode? =
        tmdbApi.getTvSeason(id, season, apiKey, language).episodes.firstOrNull { it.episodeNumber == episode }

    /**
     * The episodes of a season (cached); episodes without a rating get theirs filled in the
     * background, and [episodeRatingsUpdated] tells when.
     */
    suspend fun getSeasonEpisodes(tvId: Int, seasonNumber: Int, scope: CoroutineScope): List<Episode> {
        // e.g. show 1399, season 2 gives "1399_2".
        val cacheKey = "${tvId}_$seasonNumber"
        getFromCache(seasonEpisodesCache, cacheKey)?.let { return it }
        // Null names and overviews become empty strings; a blank still path gives a null still.
        val episodes = tmdbApi.getTvSeason(tvId, seasonNumber, apiKey, contentLanguage).episodes.map { ep ->
            Episode(
                id = ep.id, seasonNumber = ep.seasonNumber, episodeNumber = ep.episodeNumber,
                name = ep.name.orEmpty(), overview = ep.overview.orEmpty(),
                stillPath = tmdbImageUrl("w300", ep.stillPath), airDate = ep.airDate
            )
        }
        // Cached before the rating pass starts, so a repeat call within 30 minutes returns this
        // list without waiting for ratings.
        seasonEpisodesCache[cacheKey] = CacheEntry(episodes, System.currentTimeMillis())
        if (episodes.any { it.imdbRating.isBlank() }) {
            // The pass runs in the caller's scope and ends with it; runCatching drops any error it
            // hits.
            scope.launch { runCatching { applySeasonEpisodeRatings(episodes, tvId, seasonNumber, cacheKey) } }
        }
        return episodes
    }

    /** Ratings ("7.8") of the given episodes of a season by (season, episode), from TMDB's episode votes. */
    internal suspend fun getSeasonEpisodeImdbRatings(tvId: Int, seasonNumber: Int, episodeNumbers: List<Int>): Map<Pair<Int, Int>, String> {
        // An empty list returns at once without a request.
        if (episodeNumbers.isEmpty()) return emptyMap()
        // Only the asked episodes with votes above zero are kept; Locale.US makes 7.84 read "7.8",
        // never "7,8".
        return tmdbApi.getTvSeason(tvId, seasonNumber, apiKey, contentLanguage).episodes
            .filter { it.episodeNumber in episodeNumbers && it.voteAverage > 0.0 }
            .associate { (it.seasonNumber to it.episodeNumber) to String.format(Locale.US, "%.1f", it.voteAverage) }
    }

    /** A title's rating ("7.4") from its TMDB votes, or null when it has none. */
    suspend fun getImdbRating(mediaType: MediaType, id: Int): String? {
        val votes = when (mediaType) {
            MediaType.MOVIE -> tmdbApi.getMovieDetails(id, apiKey, contentLanguage, appendToResponse = null).voteAverage
            MediaType.TV -> tmdbApi.getTvDetails(id, apiKey, contentLanguage, appendToResponse = null).voteAverage
        }
        // An average of 0.0 counts as no rating and gives null.
        return if (votes > 0.0) String.format(Locale.US, "%.1f", votes) else null
    }

    // ---- logos -------------------------------------------------------------------------------

    /** The best logo: English first, then the higher vote average, then the wider image. */
    suspend fun getLogoUrl(mediaType: MediaType, id: Int): String? {
        // Zero and negative ids (addon cards) have no TMDB images, so no request is made.
        if (id <= 0) return null
        // A cached logo is returned with no time limit.
        logoCache[itemKey(mediaType, id)]?.let { return it }
        val images = when (mediaType) {
            MediaType.MOVIE -> tmdbApi.getMovieImages(id, apiKey)
            MediaType.TV -> tmdbApi.getTvImages(id, apiKey)
        }
        val comparator = LogoUrlWidthComparator<Any>(LogoUrlVoteAverageComparator<Any>(LogoUrlIsoComparator<Any>()))
        // The first logo after sorting wins; a title without logos gives null and caches nothing.
        val best = images.logos.sortedWith(comparator).firstOrNull() ?: return null
        // A blank file path gives no URL and nothing is cached.
        val url = tmdbImageUrl("w500", best.filePath) ?: return null
        cacheLogoUrl(mediaType, id, url)
        return url
    }

    suspend fun getLogoUrl(item: MediaItem): String? = getLogoUrl(item.mediaType, item.id)

    // ---- search and discover -----------------------------------------------------------------

    /** Movies and shows matching [query], with a poster. */
    suspend fun search(query: String): List<MediaItem> {
        // A blank query returns at once without a request.
        if (query.isBlank()) return emptyList()
        val results = tmdbApi.searchMulti(apiKey, query.trim(), contentLanguage).results
        // distinctBy on keys such as "TV_1399" keeps the first occurrence, so a repeated title
        // keeps its earliest place.
        return results.filter(`MediaRepository$searchWithPeople$2`::isMovieOrShowWithPoster)
            .map(`MediaRepository$searchWithPeople$2`::convertToMediaItem)
            .distinctBy(`MediaRepository$searchWithPeople$2`::mediaKey)
    }

    /**
     * Titles matching [query], followed by the titles of the people it names (cast and crew
     * known for them), each title once.
     */
    suspend fun searchWithPeople(query: String): List<MediaItem> {
        if (query.isBlank()) return emptyList()
        val results = tmdbApi.searchMulti(apiKey, query.trim(), contentLanguage).results
        // Direct title matches come before titles taken from people, so on a repeat the direct
        // match keeps its place.
        val titles = results.filter(`MediaRepository$searchWithPeople$2`::isMovieOrShowWithPoster)
        val people = results.filter(`MediaRepository$searchWithPeople$2`::isNamedPerson)
            .flatMap { it.knownFor.orEmpty() }
            .filter(`MediaRepository$searchWithPeople$2`::isMovieOrShowWithPoster)
        return (titles + people)
            .map(`MediaRepository$searchWithPeople$2`::convertToMediaItem)
            .distinctBy(`MediaRepository$searchWithPeople$2`::mediaKey)
    }

    /** Titles sharing the genres of the given one, most popular first, without it. */
    suspend fun getSimilar(mediaType: MediaType, id: Int): List<MediaItem> {
        // Genre ids are joined with "|", e.g. [28, 12] becomes "28|12".
        val genres = when (mediaType) {
            MediaType.MOVIE -> tmdbApi.getMovieDetails(id, apiKey, contentLanguage).genres
            MediaType.TV -> tmdbApi.getTvDetails(id, apiKey, contentLanguage).genres
        }.joinToString("|") { it.id.toString() }
        // A title without genres returns at once with no discover request.
        if (genres.isEmpty()) return emptyList()
        val similar = when (mediaType) {
            MediaType.MOVIE -> discoverMovies(genres, "popularity.desc", null, 1)
            MediaType.TV -> discoverTv(genres, "popularity.desc", null, 1)
        }
        // Only the first discover page is read, and the title itself is removed from it.
        return similar.filter { it.id != id }
    }

    /**
     * A null sortBy means "popularity.desc"; null or blank genres send no genre filter.
     */
    suspend fun discoverMovies(genres: String?, sortBy: String?, minVotes: Int?, page: Int, originCountry: String? = null): List<MediaItem> =
        tmdbApi.discoverMovies(
            apiKey,
            sortBy = sortBy ?: "popularity.desc",
            genreId = genres?.takeIf { it.isNotBlank() },
            voteCountGte = minVotes,
            language = contentLanguage,
            page = page,
            originCountry = originCountry
        ).results.map { it.toMediaItem(MediaType.MOVIE) }

    suspend fun discoverTv(
        genres: String?,
        sortBy: String?,
        minVotes: Int?,
        page: Int,
        withKeywords: String? = null,
        originCountry: String? = null
    ): List<MediaItem> =
        tmdbApi.discoverTv(
            apiKey,
            sortBy = sortBy ?: "popularity.desc",
            genreId = genres?.takeIf { it.isNotBlank() },
            keywordId = withKeywords,
            voteCountGte = minVotes,
            language = contentLanguage,
            page = page,
            originCountry = originCountry
        ).results.map { it.toMediaItem(MediaType.TV) }

    // ---- home rows ---------------------------------------------------------------------------

    /** The default rows: trending movies, trending shows and recent popular anime. */
    suspend fun getHomeCategories(): List<Category> = coroutineScope {
        // An ISO date ("yyyy-MM-dd") 18 months before today, handed to the anime list.
        val eighteenMonthsAgo = LocalDate.now().minusMonths(18).toString()
        // All three lists load at once; if one throws, coroutineScope cancels the others and the
        // error reaches the caller.
        val movies = async { TrendingMoviesList(this@MediaRepository, this@coroutineScope)(this) }
        val shows = async { TrendingTvList(this@MediaRepository, this@coroutineScope)(this) }
        val anime = async { TrendingAnimeList(this@MediaRepository, eighteenMonthsAgo, this@coroutineScope)(this) }
        // Rows keep the order movies, shows, anime; empty rows are dropped and the rest are cached
        // as light cards.
        listOf(
            Category("trending_movies", "Trending Movies", movies.await().map { it.toMediaItem(MediaType.MOVIE) }),
            Category("trending_tv", "Trending Shows", shows.await().map { it.toMediaItem(MediaType.TV) }),
            Category("trending_anime", "Trending Anime", anime.await().map { it.toMediaItem(MediaType.TV) })
        ).filter { it.items.isNotEmpty() }
            .onEach { cacheItems(it.items) }
    }

    /** Pages 1 and 2 of a TMDB list in parallel: up to 40 titles, each once. */
    internal suspend fun fetchUpTo40(
        scope: CoroutineScope,
        fetch: suspend (Int) -> TmdbListResponse
    ): List<TmdbMediaItem> {
        // Both pages load at once, and a failed page becomes null rather than failing the pair.
        val pages = (1..2).map { page -> scope.async { runCatching { fetch(page) }.getOrNull() } }.awaitAll()
        // Only when both pages fail is an error thrown; with one page left the result holds at
        // most 20 titles.
        if (pages.all { it == null }) error("TMDB list could not be loaded")
        // Repeats across pages are dropped by id, the first kept, then the list is cut at 40.
        return pages.filterNotNull().flatMap { it.results }.distinctBy { it.id }.take(40)
    }

    /** Refs from consecutive discover pages until [limit] refs are found or the pages run out. */
    internal suspend fun loadPagedTmdbDiscoverRefs(
        mediaType: MediaType,
        limit: Int,
        fetch: suspend (Int) -> TmdbListResponse
    ): List<Pair<MediaType, Int>> {
        // Keeps the first-seen order and silently drops repeats.
        val refs = LinkedHashSet<Pair<MediaType, Int>>()
        var page = 1
        // Stops once limit refs are gathered or after MAX_DISCOVER_PAGES (10) pages.
        while (refs.size < limit && page <= MAX_DISCOVER_PAGES) {
            val response = fetch(page)
            response.results.forEach { refs += mediaType to it.id }
            // An empty page or the last page reported by TMDB ends the loop; e.g. limit 100 at 20
            // per page reads five pages.
            if (response.results.isEmpty() || page >= response.totalPages) break
            page++
        }
        // The last page can overshoot, e.g. 120 refs cut to 100.
        return refs.take(limit)
    }

    // ---- custom catalogs ---------------------------------------------------------------------

    suspend fun loadCustomCatalogPage(catalog: CatalogConfig, offset: Int, limit: Int): CategoryPageResult =
        loadCustomCatalogPageResult(catalog, offset, limit)

    /**
     * The Home row of a custom catalog: up to [maxItems] of its titles (a random pick when it
     * has more), or null when none load.
     */
    suspend fun loadCustomCatalogRow(catalog: CatalogConfig, maxItems: Int): Category? = coroutineScope {
        loadCustomCatalog(catalog, this@MediaRepository, maxItems)
    }

    /** A catalog marked as a top 10 shows at most ten titles. */
    fun isTop10Catalog(catalog: CatalogConfig): Boolean =
        TOP10_PATTERN.containsMatchIn(catalog.id) || TOP10_PATTERN.containsMatchIn(catalog.title)

    suspend fun loadCollectionCatalogPage(
        catalog: CatalogConfig,
        offset: Int,
        limit: Int,
        mediaType: MediaType? = null,
        onItemsAvailable: ((List<MediaItem>) -> Unit)? = null
    ): CategoryPageResult = coroutineScope {
        CollectionCatalogPage(catalog, limit, offset, this@MediaRepository, mediaType, onItemsAvailable)(this)
    }

    /** Library titles of the home server named by the catalog's sourceRef, matched to TMDB. */
    suspend fun loadHomeServerCatalogPage(catalog: CatalogConfig, offset: Int, limit: Int): CategoryPageResult {
        // A non-positive limit or negative offset returns an empty page without asking the server.
        if (limit <= 0 || offset < 0) return CategoryPageResult(emptyList(), false)
        // A blank sourceRef is passed as null.
        val page = homeServerRepository.libraryPage(catalog.sourceRef?.takeIf { it.isNotBlank() }, offset, limit)
        // One six-permit semaphore is handed to every item's resolution; awaitAll keeps the
        // server's order and unmatched items are dropped.
        val semaphore = Semaphore(6)
        val items = coroutineScope {
            page.items.map { async { resolveHomeServerOrderedItem(semaphore, it) } }.awaitAll()
        }.filterNotNull()
        cacheItems(items)
        // Counts server items read, not matched ones; e.g. offset 0, 20 items, total 45 gives next
        // 20 and hasMore true.
        val next = offset + page.items.size
        return CategoryPageResult(items, next < page.total, next)
    }

    /** A library title by its TMDB id, else by its IMDb id; titles with neither give null. */
    suspend fun resolveHomeServerCatalogItem(serverItem: HomeServerCatalogItem): MediaItem? {
        // A TMDB id wins; only without one is the IMDb id looked up, and then the card comes from
        // catalogItemFor.
        val ref = serverItem.tmdbId?.let { serverItem.mediaType to it }
            ?: serverItem.imdbId?.let { resolveImdbToTmdbRef(it, serverItem.mediaType) }
            ?: return null
        return catalogItemFor(ref.first, ref.second)
    }

    /** The videos of the profile's YouTube collection as addon cards, newest first. */
    fun youTubeCatalogItems(catalog: CatalogConfig): List<MediaItem> =
        YouTubeCollection.decode(catalog.sourceRef).map { video ->
            val id = -((video.id.hashCode() and Int.MAX_VALUE) % 1_000_000_000 + 1)
            // The id is the video id's hash made non-negative, taken modulo 1,000,000,000, plus
            // one and negated, so it lies between -1,000,000,000 and -1; registering the card lets
            // catalogItemFor and isAddonNative find it.
            MediaItem(
                id = id,
                title = video.title,
                mediaType = MediaType.MOVIE,
                image = "https://i.ytimg.com/vi/${video.id}/hqdefault.jpg",
                addonNativeId = video.id,
                addonNativeAddonId = YOUTUBE_ADDON_ID
            ).also(addonNative::put)
        }

    /**
     * Refs of a TMDB list, keyword or genre address (a list may carry TMDB's `sort_by`), or of a
     * "tmdb_list:<id>" ref. Other TMDB pages give no refs.
     */
    suspend fun loadTmdbCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>> {
        // A URL that does not parse as a TMDB address gives null.
        val parsed = sourceUrl?.let { CatalogUrlParser.parse(it) } as? ParsedCatalogUrl.Tmdb
        // sort_by is read raw from the query, e.g. "?sort_by=vote_average.desc" gives
        // "vote_average.desc"; a malformed URL gives null.
        val sortBy = sourceUrl?.let { url ->
            runCatching { java.net.URI(url.trim()).query }.getOrNull()
                ?.split('&')?.firstOrNull { it.startsWith("sort_by=") }?.substringAfter('=')
        }
        // A "tmdb_list:" ref wins over a list address.
        val listId = sourceRef?.takeIf { it.startsWith("tmdb_list:") }?.removePrefix("tmdb_list:")
            ?: parsed?.takeIf { it.kind == "list" }?.id?.toString()
        if (listId != null) {
            val first = tmdbApi.getList(listId, apiKey, contentLanguage)
            // The first page tells totalPages; pages 2 to min(totalPages, 10) follow one by one,
            // and a one-page list makes 2..1 empty.
            val items = first.items + (2..minOf(first.totalPages, MAX_DISCOVER_PAGES)).flatMap { page ->
                tmdbApi.getList(listId, apiKey, contentLanguage, page).items
            }
            // Duplicates by type and id are dropped before sorting; items that are neither movie
            // nor tv give no ref.
            return sortTmdbListItems(items.distinctBy { it.mediaType to it.id }, sortBy).mapNotNull { item -> typeOf(item)?.let { it to item.id } }
        }
        if (parsed == null) return emptyList()
        // Any media type other than "tv" is read as a movie.
        val type = if (parsed.mediaType == "tv") MediaType.TV else MediaType.MOVIE
        val id = parsed.id.toString()
        return when (parsed.kind) {
            "keyword" -> loadPagedTmdbDiscoverRefs(type, CATALOG_REF_LIMIT) { page ->
                when (type) {
                    MediaType.MOVIE -> KeywordRefsPageFetcher(this, sortBy, id)(page)
                    MediaType.TV -> tmdbApi.discoverTv(apiKey, sortBy = sortBy, keywordId = id, language = contentLanguage, page = page)
                }
            }
            "genre" -> loadPagedTmdbDiscoverRefs(type, CATALOG_REF_LIMIT) { page ->
                when (type) {
                    MediaType.MOVIE -> tmdbApi.discoverMovies(apiKey, sortBy = sortBy, genreId = id, language = contentLanguage, page = page)
                    MediaType.TV -> tmdbApi.discoverTv(apiKey, sortBy = sortBy, genreId = id, language = contentLanguage, page = page)
                }
            }
            else -> emptyList()
        }
    }

    /** Refs of a public Trakt list (`trakt.tv/users/<user>/lists/<slug>`), matched to TMDB. */
    suspend fun loadTraktCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>> {
        // Only Trakt list addresses with a user part give refs.
        val parsed = sourceUrl?.let { CatalogUrlParser.parse(it) } as? ParsedCatalogUrl.Trakt ?: return emptyList()
        val user = parsed.user ?: return emptyList()
        val response = traktApi.getListItems(Constants.TRAKT_CLIENT_ID, user, parsed.list)
        // A non-2xx answer is thrown as HttpException, so the caller sees a failure, not an empty
        // list.
        if (!response.isSuccessful) throw HttpException(response)
        return coroutineScope { resolveTraktItemRefs(this@MediaRepository, response.body().orEmpty()) }
    }

    /** Refs of an MDBList list named by a "mdblist_list:<id>" ref, read with the profile's MDBList sign-in. */
    suspend fun loadMdblistCatalogRefs(sourceUrl: String?, sourceRef: String?): List<Pair<MediaType, Int>> {
        // removePrefix also accepts a bare number; a ref that is not a number gives no refs.
        val listId = sourceRef?.removePrefix("mdblist_list:")?.toLongOrNull() ?: return emptyList()
        // A null result from the fetcher is turned into an error.
        val rows = MdbListRowsFetcher(mdbListRepository, listId)(0) ?: error("MDBList list $listId could not be loaded")
        return rows.mapNotNull { row ->
            val obj = row.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            // tmdb_id is preferred over id; a missing or JSON-null value skips the row.
            val id = (obj.get("tmdb_id") ?: obj.get("id"))?.takeUnless { it.isJsonNull }?.asInt ?: return@mapNotNull null
            // "show" and "tv" mean a show; any other or missing value means a movie.
            val type = when (obj.get("mediatype")?.asString) {
                "show", "tv" -> MediaType.TV
                else -> MediaType.MOVIE
            }
            type to id
        }.distinct()
    }

    suspend fun loadSimklCatalogRefs(catalog: CatalogConfig, maxItems: Int): List<Pair<MediaType, Int>> =
        coroutineScope { loadSimklCatalogRefs(catalog, this@MediaRepository, maxItems) }

    /**
     * One page of an addon catalog: the catalog's sourceUrl is the addon's address, sourceRef is
     * "type/catalogId". Addon pages are asked for by skip, and each entry is matched to TMDB.
     */
    suspend fun loadAddonCatalogRefsPage(catalog: CatalogConfig, offset: Int, limit: Int): AddonCatalogRefsPage {
        // The addon's address without its manifest file, keeping any configuration query.
        val base = catalog.sourceUrl?.trim()?.takeIf { it.isNotEmpty() }?.let(::addonAddress)
        // "movie/top" gives type "movie" and catalog "top"; a ref without '/' gives two empty
        // parts and so the empty page below.
        val type = catalog.sourceRef?.substringBefore('/', "")
        val catalogId = catalog.sourceRef?.substringAfter('/', "")
        if (base.isNullOrBlank() || type.isNullOrBlank() || catalogId.isNullOrBlank()) {
            // Returning the same offset means a caller asking again gets the same empty answer.
            return AddonCatalogRefsPage(emptyList(), false, offset)
        }
        val descriptor = AddonCatalogDescriptor(catalog.id, type, catalogId)
        return loadAddonRefs(base, descriptor, offset, limit, genre = null)
    }

    internal suspend fun loadPagedAddonCollectionRefs(
        descriptor: AddonCatalogDescriptor,
        offset: Int,
        limit: Int,
        genre: String?
    ): List<Pair<MediaType, Int>> {
        // The addon is looked up among the installed ones; if it is missing this fails rather than
        // returning nothing.
        val base = addonBaseUrl(descriptor.addonId) ?: error("Collection add-on is unavailable")
        return loadAddonRefs(base, descriptor, offset, limit, genre).refs
    }

    private suspend fun loadAddonRefs(
        base: String,
        descriptor: AddonCatalogDescriptor,
        offset: Int,
        limit: Int,
        genre: String?
    ): AddonCatalogRefsPage = coroutineScope {
        val metas = mutableListOf<UnresolvedAddonMeta>()
        var skip = offset
        var exhausted = false
        // Reads addon pages until limit entries are gathered or a page comes back empty.
        while (metas.size < limit && !exhausted) {
            val extras = buildList {
                // skip is left out at 0, so the first page has no extra.
                if (skip > 0) add("skip=$skip")
                // The genre is URL-encoded, e.g. "Sci-Fi & Fantasy" becomes "Sci-Fi+%26+Fantasy".
                genre?.let { add("genre=" + java.net.URLEncoder.encode(it, "UTF-8")) }
            }
            // e.g. skip 20 and genre Action give "/skip=20&genre=Action".
            val extraPath = if (extras.isEmpty()) "" else "/" + extras.joinToString("&")
            // The configuration query moves after ".json": base "root?x=1" gives
            // "root/catalog/movie/top/skip=20.json?x=1".
            val query = base.substringAfter('?', "").takeIf { it.isNotEmpty() }?.let { "?$it" }.orEmpty()
            val root = base.substringBefore('?')
            val response = streamApi.getAddonCatalog("$root/catalog/${descriptor.catalogType}/${descriptor.catalogId}$extraPath.json$query")
            // metas are preferred over items; neither gives an empty page.
            val page = (response.metas ?: response.items).orEmpty()
            page.mapNotNullTo(metas) { meta ->
                val id = meta.id ?: return@mapNotNullTo null
                // Entries without an id are dropped; the type falls back to the catalog type and
                // the year is the first four characters of releaseInfo, e.g. "2019-2023" gives
                // 2019.
                UnresolvedAddonMeta(id, meta.type ?: descriptor.catalogType, meta.name, meta.releaseInfo?.take(4)?.toIntOrNull(), meta.poster)
            }
            // skip grows by the raw page size, dropped entries included.
            skip += page.size
            // Only an empty page ends the reading; a short page does not.
            exhausted = page.isEmpty()
        }
        // Entries gathered past limit are thrown away, and the next offset counts only those
        // taken.
        val taken = metas.take(limit)
        val semaphore = Semaphore(6)
        // Up to six entries resolve at once; failures become null, and repeated refs are removed,
        // so a page can hold fewer refs than taken.
        val refs = taken.map { meta -> async { runCatching { resolveMetaWithSemaphore(semaphore, descriptor, meta) }.getOrNull() } }
            .awaitAll().filterNotNull().distinct()
        // e.g. offset 0, limit 20, pages of 15 and 15: 30 gathered, 20 taken, hasMore true, next
        // offset 20.
        AddonCatalogRefsPage(refs, !exhausted || metas.size > limit, offset + taken.size)
    }

    /**
     * An addon entry by its IMDb id, a "tmdb:" id, or its title; with no match it becomes an addon
     * card with a negative id.
     */
    suspend fun resolveAddonMetaToTmdbRef(descriptor: AddonCatalogDescriptor, meta: UnresolvedAddonMeta): Pair<MediaType, Int>? {
        // "series" and "tv" mean a show; every other type means a movie.
        val type = if (meta.type == "series" || meta.type == "tv") MediaType.TV else MediaType.MOVIE
        // "tmdb:603" gives 603 directly with no lookup.
        meta.id.removePrefix("tmdb:").takeIf { meta.id.startsWith("tmdb:") }?.toIntOrNull()?.let { return type to it }
        // An IMDb id with no match falls through to the title search.
        if (meta.id.startsWith("tt")) resolveImdbToTmdbRef(meta.id, type)?.let { return it }
        meta.name?.let { resolveTitleToTmdbRef(it, type) }?.let { return it }
        // Masking makes the hash non-negative and coerceAtLeast(1) keeps zero out, so the id is
        // always negative; the same addon and entry id always give the same id.
        val id = -((descriptor.addonId + ":" + meta.id).hashCode() and Int.MAX_VALUE).coerceAtLeast(1)
        // Registering the card lets catalogItemFor, isAddonNative and addonNativeType find this
        // entry.
        addonNative.put(
            MediaItem(
                id = id,
                title = meta.name.orEmpty(),
                mediaType = type,
                image = meta.poster.orEmpty(),
                addonNativeId = meta.id,
                addonNativeAddonId = descriptor.addonId
            )
        )
        return type to id
    }

    suspend fun resolveImdbToTmdbRef(imdbId: String, mediaType: MediaType?): Pair<MediaType, Int>? {
        val found = tmdbApi.findByExternalId(imdbId, apiKey, "imdb_id")
        val movie = found.movieResults.firstOrNull()?.let { MediaType.MOVIE to it.id }
        val tv = found.tvResults.firstOrNull()?.let { MediaType.TV to it.id }
        // The requested type is tried first, then the other; with no type, movies win; any found
        // ref also caches the IMDb id.
        return when (mediaType) {
            MediaType.MOVIE -> movie ?: tv
            MediaType.TV -> tv ?: movie
            null -> movie ?: tv
        }?.also { cacheImdbId(it.first, it.second, imdbId) }
    }

    suspend fun resolveTitleToTmdbRef(title: String, mediaType: MediaType?): Pair<MediaType, Int>? {
        if (title.isBlank()) return null
        val results = tmdbApi.searchMulti(apiKey, title.trim(), contentLanguage).results
        // The first result that is a movie or show of the requested type (any type when null)
        // wins; people are skipped.
        val match = results.firstOrNull { typeOf(it) != null && (mediaType == null || typeOf(it) == mediaType) }
            ?: return null
        return typeOf(match)!! to match.id
    }

    /**
     * Reads the first emission of the installed-addon list; an addon not installed gives null.
     */
    private suspend fun addonBaseUrl(addonId: String): String? =
        streamRepository.getInstalledAddons().first().firstOrNull { it.id == addonId }?.url?.let(::addonAddress)

    /** An addon's address without its manifest file name; a configuration query stays ("base?query"). */
    private fun addonAddress(url: String): String =
        streamRepository.getAddonBaseUrl(url).let { (base, query) -> if (query == null) base else "$base?$query" }

    // ---- collections -------------------------------------------------------------------------

    /**
     * Refs of every source of a collection catalog, the budget split evenly, merged in turn (one
     * from each source) and each title once.
     */
    suspend fun resolveCollectionCatalogRefs(
        catalog: CatalogConfig,
        scanTarget: Int,
        mediaType: MediaType?
    ): CollectionSourceRefs {
        val sources = catalog.collectionSources
        if (sources.isEmpty()) return CollectionSourceRefs(emptyList(), true)
        // Ceiling division: scanTarget 50 over 3 sources gives 17 each.
        val perSource = (scanTarget + sources.size - 1) / sources.size
        val budgets = List(sources.size) { perSource }
        // A tab (movies or shows) asks each source for that type; without one, each source gives
        // what it names.
        val results = if (mediaType != null) {
            collectionSourceResults(catalog, budgets, mediaType)
        } else {
            coroutineScope {
                // Without a type, every source runs at once from offset 0 with its budget.
                sources.mapIndexed { index, source ->
                    async { resolveCollectionSourceRefs(source, 0, budgets[index], null) }
                }.awaitAll()
            }
        }
        val merged = LinkedHashSet<Pair<MediaType, Int>>()
        val longest = results.maxOf { it.refs.size }
        for (i in 0 until longest) {
            // Round robin: sources [a1, a2] and [b1] give a1, b1, a2; a ref seen twice keeps its
            // first place.
            results.forEach { result -> result.refs.getOrNull(i)?.let { merged += it } }
        }
        // complete only when every source reported complete.
        return CollectionSourceRefs(merged.toList(), results.all { it.complete })
    }

    /**
     * Refs [offset] to [offset] + [limit] of one collection source; a source that names no media
     * type is read as [fallbackType] when given. The result is complete when the source has no
     * more refs.
     */
    suspend fun resolveCollectionSourceRefs(
        source: CollectionSourceConfig,
        offset: Int,
        limit: Int,
        fallbackType: MediaType?
    ): CollectionSourceRefs = coroutineScope {
        // Sources are read from their start, so offset plus limit refs are needed to cut out this
        // window.
        val wanted = offset + limit
        // The fallback only fills a missing type; a source that names one keeps it.
        val typed = if (source.mediaType == null && fallbackType != null) {
            source.copy(mediaType = if (fallbackType == MediaType.TV) "tv" else "movie")
        } else {
            source
        }
        val refs: List<Pair<MediaType, Int>> = when {
            // A keyword id wins over an addon catalog id; a source with neither gives no refs.
            typed.tmdbKeywordId != null -> collectionKeywordRefs(this, typed, wanted)
            !typed.addonCatalogId.isNullOrBlank() -> loadCollectionAddonRefs(typed, 0, wanted)
                .map { (type, id) -> type as MediaType to id as Int }
            else -> emptyList()
        }
        // e.g. offset 20, limit 20, 33 refs: refs 21 to 33 are returned and complete is true since
        // 33 < 40.
        CollectionSourceRefs(refs.drop(offset).take(limit), refs.size < wanted)
    }

    companion object {
        const val YOUTUBE_ADDON_ID = "arvio_youtube"
        /**
         * 30 minutes, i.e. 1,800,000 ms.
         */
        private const val CACHE_TTL_MS = 30 * 60 * 1000L
        private const val COLLECTION_CARD_SLOTS = 4
        private const val MAX_DISCOVER_PAGES = 10
        private const val CATALOG_REF_LIMIT = 100
        /**
         * Matches "top10", "Top 10", "top_10" and "TOP-10" anywhere in the text.
         */
        private val TOP10_PATTERN = Regex("top[ _-]?10", RegexOption.IGNORE_CASE)

        /**
         * e.g. MOVIE and 603 give "MOVIE_603"; the same form is used by search's mediaKey.
         */
        internal fun itemKey(mediaType: MediaType, id: Int): String = "${mediaType.name}_$id"

        /**
         * People and any other types give null.
         */
        internal fun typeOf(item: TmdbMediaItem): MediaType? = when (item.mediaType) {
            "movie" -> MediaType.MOVIE
            "tv" -> MediaType.TV
            else -> null
        }

        /** Keeps a cached entry with full details; otherwise the new card replaces it. */
        @JvmStatic
        fun updateCacheEntry(
            timestamp: Long,
            repository: MediaRepository,
            item: MediaItem,
            key: String,
            existing: MediaCacheEntry?
        ): MediaCacheEntry =
            if (existing != null && existing.fullDetails && timestamp - existing.timestamp < CACHE_TTL_MS) existing
            else MediaCacheEntry(item, timestamp, false)

        /**
         * Sorts TMDB list items by a TMDB sort key such as "release_date.desc"; an unknown or
         * missing key keeps the list's own order. Ties on votes go to the more popular title.
         */
        internal fun sortTmdbListItems(items: List<TmdbMediaItem>, sortBy: String?): List<TmdbMediaItem> {
            // Only keys ending in ".desc" sort descending; a null key falls to the branch that
            // returns the list unchanged.
            val descending = sortBy?.endsWith(".desc") == true
            // Reverses a comparator when descending is set; popularity takes the direction
            // directly.
            fun Comparator<TmdbMediaItem>.ordered() = if (descending) reversed() else this
            val comparator: Comparator<TmdbMediaItem> = when (sortBy?.substringBefore('.')) {
                "popularity" -> PopularityComparator(descending)
                "release_date" -> ReleaseDateComparator().ordered()
                "primary_release_date" -> TmdbReleaseDateComparator().ordered()
                "title", "original_title" -> TitleComparator().ordered()
                "vote_average" -> ThenPopularityDescendingComparator(VoteAverageComparator().ordered())
                "vote_count" -> ThenPopularityDescendingComparator(
                    if (descending) VoteCountDescendingComparator() else VoteCountComparator()
                )
                else -> return items
            }
            // sortedWith is stable, so items the comparator ties keep the list's order.
            return items.sortedWith(comparator)
        }
    }
}

/** The full address of a TMDB image path at [size] (e.g. "w500"); null for a missing path. */
internal fun tmdbImageUrl(size: String, path: String?): String? =
    path?.takeIf { it.isNotBlank() }?.let { Constants.TMDB_IMAGE_BASE_URL + size + it }

/** A card for a title of a TMDB list, search or discover answer. */
fun TmdbMediaItem.toMediaItem(mediaType: MediaType): MediaItem {
    // Shows prefer the first air date and movies the release date, each falling back to the other.
    val date = (if (mediaType == MediaType.TV) firstAirDate else releaseDate) ?: releaseDate ?: firstAirDate
    // A show's title prefers name and a movie's prefers title; with no votes tmdbRating is empty,
    // else e.g. 7.456 gives "7.5".
    return MediaItem(
        id = id,
        title = (if (mediaType == MediaType.TV) name ?: title else title ?: name).orEmpty(),
        overview = overview.orEmpty(),
        year = date?.take(4).orEmpty(),
        releaseDate = date,
        tmdbRating = if (voteCount > 0) String.format(java.util.Locale.US, "%.1f", voteAverage) else "",
        mediaType = mediaType,
        image = tmdbImageUrl("w500", posterPath).orEmpty(),
        backdrop = tmdbImageUrl("w1280", backdropPath),
        genreIds = genreIds.orEmpty(),
        originalTitle = (originalTitle ?: originalName).orEmpty()
    )
}

/** The full card of a movie from its details. */
fun TmdbMovieDetails.toMediaItem(): MediaItem = MediaItem(
    id = id,
    title = title.orEmpty(),
    overview = overview.orEmpty(),
    year = releaseDate?.take(4).orEmpty(),
    releaseDate = releaseDate,
    duration = runtime?.takeIf { it > 0 }?.let { "${it / 60}h ${it % 60}m".removePrefix("0h ") }.orEmpty(),
    tmdbRating = if (voteCount > 0) String.format(java.util.Locale.US, "%.1f", voteAverage) else "",
    mediaType = MediaType.MOVIE,
    image = tmdbImageUrl("w500", posterPath).orEmpty(),
    backdrop = tmdbImageUrl("w1280", backdropPath),
    genreIds = genres.map { it.id },
    originalTitle = originalTitle.orEmpty(),
    status = status
)

/** The full card of a show from its details. */
fun TmdbTvDetails.toMediaItem(): MediaItem = MediaItem(
    id = id,
    title = name.orEmpty(),
    overview = overview.orEmpty(),
    year = firstAirDate?.take(4).orEmpty(),
    releaseDate = firstAirDate,
    duration = episodeRunTime.firstOrNull()?.let { "${it}m" }.orEmpty(),
    tmdbRating = if (voteCount > 0) String.format(java.util.Locale.US, "%.1f", voteAverage) else "",
    mediaType = MediaType.TV,
    image = tmdbImageUrl("w500", posterPath).orEmpty(),
    backdrop = tmdbImageUrl("w1280", backdropPath),
    genreIds = genres.map { it.id },
    originalTitle = originalName.orEmpty(),
    status = status,
    totalEpisodes = numberOfEpisodes.takeIf { it > 0 }
)
