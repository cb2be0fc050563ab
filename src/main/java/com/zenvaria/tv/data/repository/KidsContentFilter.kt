/*
 * Decides whether media items may be shown under the active profile's Kids age level, using
 * certification ages cached per region, media type and id. The profile's level and the age map are
 * combined into one State flow, which filter and filterCategories read without suspending; they
 * hide items whose age is unknown and queue those items for lookup. A collector drains that queue
 * with bounded parallelism, fetchAge asks TMDB, and a periodic flush merges the verdicts into the
 * age map and SharedPreferences. isAllowed instead resolves a single title on the spot and records
 * it at once.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.KidsAgeLevel
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.ContentRating
import com.zenvaria.tv.util.KidsCertification
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Semaphore

/**
 * Filters media items and categories by the active profile's Kids age level.
 */
@Singleton
class KidsContentFilter @Inject constructor(
    @ApplicationContext context: Context,
    private val tmdbApi: TmdbApi,
    private val profileRepository: ProfileRepository,
    private val mediaRepository: Provider<MediaRepository>
) {
    /**
     * Immutable snapshot: a null level means Kids Mode is off, and ages is keyed by the companion
     * key(region, type, id).
     */
    data class State(
        val level: KidsAgeLevel?,
        val region: String,
        val ages: Map<String, Int>
    ) {
        val isActive: Boolean get() = level != null

        /**
         * Fails closed: an item with no cached age is hidden. The UNRATED check is needed because
         * -1 would otherwise pass every maxAge. Example: with maxAge 7, an age of 6 is allowed and
         * an age of 12 is not.
         */
        fun allows(item: MediaItem): Boolean {
            val current = level ?: return true
            if (item.isPlaceholder || isCollectionTile(item)) return true
            if (item.addonNativeAddonId == "arvio_youtube") return true
            // Ids of zero or below cannot be looked up, so they are rejected rather than queued.
            if (item.id <= 0) return false
            val age = ages[key(region, item.mediaType, item.id)] ?: return false
            return age != UNRATED && age <= current.maxAge
        }

        /**
         * Uses the same exemptions as allows, so only items with a positive id that are missing
         * from the map are reported as needing a lookup.
         */
        fun isUnknown(item: MediaItem): Boolean =
            level != null &&
                item.id > 0 &&
                !item.isPlaceholder &&
                !isCollectionTile(item) &&
                !ages.containsKey(key(region, item.mediaType, item.id))
    }

    val state: StateFlow<State>

    // Bounded producer-consumer rating pipeline:
    //  - a single collector drains a Channel, gated by a fixed semaphore, and
    //    skips keys already being fetched, so a large catalog never spawns an
    //    unbounded number of concurrent lookups.
    //  - resolved verdicts are BATCHED and flushed to both the SharedPreferences
    //    disk cache (single apply()) and the StateFlow (one map copy) at most
    //    once per FLUSH_INTERVAL_MS.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Stores one Int per key string; loadAges reads these back when the filter is constructed.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val ages = MutableStateFlow(loadAges())
    /**
     * With UNLIMITED capacity, trySend does not fail for lack of space while the channel is open.
     */
    private val lookups = Channel<Pair<MediaType, Int>>(Channel.UNLIMITED)
    /**
     * Holds keys that are queued or being fetched; add returns false for a duplicate, so each key
     * is queued once until its lookup ends.
     */
    private val inFlight = ConcurrentHashMap.newKeySet<String>()
    /**
     * Verdicts that have been fetched but not yet flushed into ages and disk.
     */
    private val pending = ConcurrentHashMap<String, Int>()

    suspend fun activeLevel(): KidsAgeLevel? = profileRepository.getActiveProfile()?.kidsLevel

    init {
        // Synchronous first read bounded by a timeout. If it times out, fall back
        // to null (no Kids Mode); the StateFlow collector below corrects the level
        // once the active profile is emitted.
        val initialLevel = runBlocking(Dispatchers.IO) {
            withTimeoutOrNull(INITIAL_READ_TIMEOUT_MS) {
                profileRepository.getActiveProfile()?.kidsLevel
            }
        }
        // The region is recomputed only when the level or the age map emits; a change of content
        // language alone does not produce a new State.
        state = combine(
            profileRepository.activeProfile.map { it?.kidsLevel }.stateIn(
                scope,
                SharingStarted.Eagerly,
                initialLevel
            ),
            ages
        ) { level, ages ->
            State(level, region(), ages)
        }.stateIn(scope, SharingStarted.Eagerly, State(initialLevel, region(), ages.value))
        scope.launch { runLookups() }
        scope.launch { flushResults() }
    }

    /**
     * Callers may pass one State so that a whole screen is filtered against a single consistent
     * snapshot.
     */
    fun filter(items: List<MediaItem>, state: State = this.state.value): List<MediaItem> {
        if (!state.isActive) return items
        // Unknown items are queued first and hidden now; they can appear on a later call, once the
        // flush has added their ages to the state.
        requestUnknown(items, state)
        return items.filter(state::allows)
    }

    fun filterCategories(categories: List<Category>, state: State = this.state.value): List<Category> {
        if (!state.isActive) return categories
        // A category keeps its identity when nothing was dropped and is removed entirely once it
        // becomes empty.
        return categories.mapNotNull { category ->
            val filtered = filter(category.items, state)
            when {
                filtered.size == category.items.size -> category
                filtered.isEmpty() -> null
                else -> category.copy(items = filtered)
            }
        }
    }

    /**
     * Unlike filter, this suspends and fetches on a cache miss, then writes the result straight to
     * ages and disk instead of going through pending.
     */
    suspend fun isAllowed(mediaType: MediaType, tmdbId: Int): Boolean {
        val level = activeLevel() ?: return true
        // Negative ids pass only when their addon-native card has the arvio_youtube addon id; any
        // other negative id falls through to the rejection below.
        if (tmdbId < 0) {
            val item = mediaRepository.get().addonNativeCard(mediaType, tmdbId)
            if (item?.addonNativeAddonId == "arvio_youtube") return true
        }
        if (tmdbId <= 0) return false
        val region = region()
        // A failed fetch returns null and records nothing, so the title is rejected now and
        // retried on the next call.
        val age = ages.value[key(region, mediaType, tmdbId)]
            ?: fetchAge(mediaType, tmdbId, region)?.also { record(key(region, mediaType, tmdbId), it) }
            ?: return false
        return age != UNRATED && age <= level.maxAge
    }

    private fun requestUnknown(items: List<MediaItem>, state: State) {
        items.forEach { item ->
            if (state.isUnknown(item)) {
                val key = key(state.region, item.mediaType, item.id)
                if (inFlight.add(key)) lookups.trySend(item.mediaType to item.id)
            }
        }
    }

    private suspend fun runLookups() {
        // A permit is taken before each launch, so at most six lookups run at once; when none are
        // free the loop suspends and later keys wait in the channel.
        val permits = Semaphore(LOOKUP_PARALLELISM)
        for ((type, id) in lookups) {
            permits.acquire()
            scope.launch {
                val region = region()
                val key = key(region, type, id)
                try {
                    val certification = fetchAge(type, id, region)
                    // On failure nothing is stored, and the finally block clears inFlight, so the
                    // next filter call can queue the key again.
                    if (certification != null) pending[key] = certification
                } finally {
                    inFlight.remove(key)
                    permits.release()
                }
            }
        }
    }

    // Resolves a certification age without consulting an active Kids level.
    // Returns null only when the lookup failed, so a caller can retry; a missing
    // certification becomes UNRATED.
    private suspend fun fetchAge(mediaType: MediaType, id: Int, region: String): Int? = try {
        // A null certification from forMovie or forTv becomes UNRATED, which is cached and always
        // hidden.
        when (mediaType) {
            MediaType.MOVIE -> KidsCertification.forMovie(
                tmdbApi.getMovieReleaseDates(id, Constants.TMDB_API_KEY),
                region
            )
            MediaType.TV -> KidsCertification.forTv(
                tmdbApi.getTvContentRatings(id, Constants.TMDB_API_KEY),
                region
            )
        } ?: UNRATED
    } catch (e: Exception) {
        // Do not poison the permanent cache on a transient TMDB error — the caller
        // leaves the item unknown (fail-closed) and retries on the next request.
        AppLogger.w(
            TAG,
            "Rating lookup failed for $mediaType $id: ${e.message}"
        )
        null
    }

    // Periodically merge pending verdicts into the StateFlow + disk in one batch.
    private suspend fun flushResults() {
        while (true) {
            delay(FLUSH_INTERVAL_MS)
            if (pending.isEmpty()) continue
            // Only the keys copied into the batch are removed, so entries added after the copy
            // wait for the next flush.
            val batch = HashMap<String, Int>(pending)
            batch.keys.forEach { key -> pending.remove(key) }
            // Assigning one merged map per batch yields a single State emission rather than one
            // per title.
            ages.value = ages.value + batch
            persist(batch)
        }
    }

    /**
     * Non-Int entries are skipped, and any failure while reading yields an empty map.
     */
    private fun loadAges(): Map<String, Int> = runCatching {
        prefs.all.mapNotNull { (key, value) ->
            (value as? Int)?.let { key to it }
        }.toMap()
    }.getOrDefault(emptyMap())

    // Single apply() for a whole batch.
    private fun persist(batch: Map<String, Int>) {
        prefs.edit().apply {
            // Example: with 19,995 stored entries and a batch of 10, the stored ratings are
            // cleared and only the 10 new ones are written. The in-memory map is not cleared.
            if (prefs.all.size + batch.size > MAX_STORED) clear()
            batch.forEach { (key, age) -> putInt(key, age) }
        }.apply()
    }

    private fun record(key: String, age: Int) {
        ages.value = ages.value + (key to age)
        persist(mapOf(key to age))
    }

    /**
     * If the repository cannot be reached, regionOf receives null.
     */
    private fun region(): String =
        ContentRating.regionOf(runCatching { mediaRepository.get().contentLanguage }.getOrNull())

    companion object {
        // Sentinel for a title with no certification; allows and isAllowed never accept it.
        const val UNRATED = -1
        private const val PREFS_NAME = "kids_content_ratings_v3"
        private const val MAX_STORED = 20_000
        private const val LOOKUP_PARALLELISM = 6
        private const val FLUSH_INTERVAL_MS = 300L
        private const val INITIAL_READ_TIMEOUT_MS = 1_000L
        private const val TAG = "KidsContentFilter"

        // Example: region "US", MOVIE and id 550 give "US/MOVIE/550".
        fun key(region: String, mediaType: MediaType, id: Int): String = "$region/${mediaType.name}/$id"

        // Collection tiles are exempt from rating checks in both allows and isUnknown.
        private fun isCollectionTile(item: MediaItem): Boolean =
            item.collectionGroup != null || item.collectionTileShape != null
    }
}
