/*
 * Builds one page of a catalog drawn from collection sources. It resolves refs up to offset plus
 * limit, slices out the page, fills items from caches and fetches the rest from TMDB concurrently
 * in the given scope. As fetches finish, the in-order prefix of ready items goes to
 * onItemsAvailable, and the result carries the items, a hasMore flag and the next offset. The
 * language is captured first and rechecked after suspensions, and a change cancels the page.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.ContentRating
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

internal class CollectionCatalogPage(
    private val catalog: CatalogConfig,
    private val limit: Int,
    private val offset: Int,
    private val repository: MediaRepository,
    private val mediaType: MediaType?,
    private val onItemsAvailable: ((List<MediaItem>) -> Unit)?
) {
    suspend operator fun invoke(scope: CoroutineScope): MediaRepository.CategoryPageResult {
        if (catalog.collectionSources.isEmpty() || limit <= 0 || offset < 0) {
            return MediaRepository.CategoryPageResult(emptyList(), false)
        }
        val language = repository.contentLanguage
        val wanted = offset + limit
        val scanTarget = maxOf(wanted, limit)
        val refsResult = repository.resolveCollectionCatalogRefs(catalog, scanTarget, mediaType)
        // Resolving refs suspends, so a language switch during it would mix languages; the page is
        // abandoned with a CancellationException instead.
        if (language != repository.contentLanguage) throw CancellationException("Collection language changed")
        val refs = if (mediaType == null) refsResult.refs else refsResult.refs.filter { it.first == mediaType }
        if (refs.isEmpty()) return MediaRepository.CategoryPageResult(emptyList(), false)

        val pageRefs = refs.drop(offset).take(limit)
        val itemsByRef = LinkedHashMap<Pair<MediaType, Int>, MediaItem>()
        val missingRefs = mutableListOf<Pair<MediaType, Int>>()
        val enrichedRefs = mutableSetOf<Pair<MediaType, Int>>()
        val enrichmentMutex = Mutex()
        // This one-element array is a mutable counter captured by the local function, so the
        // callback fires only when the ready prefix has grown.
        val publishedCount = intArrayOf(0)
        for (ref in pageRefs) {
            // Negative ids missing from the details cache are looked up through addonNative.card,
            // and refs still without an item are fetched below.
            val cached = repository.getCachedItem(ref.first, ref.second) ?: if (ref.second < 0) repository.addonNative.card(ref.first, ref.second) else null
            if (cached != null) {
                itemsByRef[Pair(ref.first, ref.second)] = cached
                enrichedRefs += Pair(ref.first, ref.second)
            } else {
                missingRefs += Pair(ref.first, ref.second)
            }
        }
        // Publishes only the leading run of finished refs, so items appear in page order.
        fun publishAvailableItems() {
            // For example, with page refs A, B and C, where A was cached and C finishes before B,
            // only [A] is published until B finishes, then [A, B, C].
            val contiguousItems = mutableListOf<Pair<MediaType, Int>>()
            for (ref in pageRefs) {
                if (ref !in enrichedRefs) break
                contiguousItems += ref
            }
            val available = contiguousItems.mapNotNull(itemsByRef::get)
            if (available.size > publishedCount[0]) {
                publishedCount[0] = available.size
                onItemsAvailable?.invoke(available)
            }
        }
        publishAvailableItems()

        missingRefs.map { ref ->
            scope.async {
                // The collectionCardSlots semaphore caps concurrent fetches. Any non-cancellation
                // failure yields null, so the ref is still marked finished below and does not hold
                // back publishing of later items.
                val item = repository.collectionCardSlots.withPermit {
                    try {
                        when (ref.first) {
                            MediaType.MOVIE -> repository.tmdbApi.getMovieDetails(ref.second, repository.apiKey, language = language).let {
                                it.toMediaItem().copy(contentRating = ContentRating.forMovie(it.releaseDates, language))
                            }
                            MediaType.TV -> repository.tmdbApi.getTvDetails(ref.second, repository.apiKey, language = language).let {
                                it.toMediaItem().copy(contentRating = ContentRating.forTv(it.contentRatings, language))
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                }
                // The mutex serializes writes to the plain map and set shared by every fetch
                // coroutine, and the publish step that reads them.
                enrichmentMutex.withLock {
                    if (language != repository.contentLanguage) throw CancellationException("Collection language changed")
                    item?.let {
                        synchronized(repository.detailsCache) {
                            // The language is rechecked under the cache lock so that details
                            // fetched in the old language are not cached after a switch.
                            if (language == repository.contentLanguage) {
                                repository.cacheFullDetailsItem(it)
                            }
                        }
                        itemsByRef[Pair(ref.first, ref.second)] = it
                    }
                    enrichedRefs += Pair(ref.first, ref.second)
                    publishAvailableItems()
                }
            }
        }.awaitAll()

        // Failed fetches have no entry and are dropped, so a page can hold fewer than limit items.
        val items = pageRefs.mapNotNull { itemsByRef[it] }
        // For example, offset 20, limit 20 and 30 refs give 10 page refs, so hasMore is true only
        // if ref resolution reported itself incomplete.
        val hasMore = offset + pageRefs.size < refs.size || (!refsResult.complete && pageRefs.isNotEmpty())
        return MediaRepository.CategoryPageResult(items, hasMore, offset + pageRefs.size)
    }
}
