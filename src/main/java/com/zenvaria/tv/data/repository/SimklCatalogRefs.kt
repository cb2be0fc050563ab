/*
 * Turns a Simkl list named by a catalog into an ordered, de-duplicated list of TMDB media type and
 * id pairs. The list id comes from the catalog's source reference or its URL. The list is loaded
 * through the repository's Simkl lists repository. Its items are then resolved concurrently, one
 * batch after another, until the limit is reached.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.CatalogUrlParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CoroutineScope.loadSimklCatalogRefs(
    catalog: CatalogConfig,
    repository: MediaRepository,
    limit: Int
): List<Pair<MediaType, Int>> {
    // A sourceRef that is not a number after the prefix falls through to the URL, and if neither
    // gives an id the result is empty.
    val listId = catalog.sourceRef?.removePrefix("simkl_list:")?.toLongOrNull()
        ?: catalog.sourceUrl?.let { CatalogUrlParser.parseSimkl(it)?.id }
        ?: return emptyList()
    val lists = repository.simklListsRepository ?: return emptyList()
    val list = lists.load(listId) ?: return emptyList()
    val semaphore = Semaphore(6)
    // Insertion order keeps the list's order, and equal pairs from different items collapse into
    // one.
    val resolved = LinkedHashSet<Pair<MediaType, Int>>()
    // Items are resolved in batches of six; stop once enough refs are collected.
    for (batch in list.items.chunked(6)) {
        val refs = batch.map { item ->
            async {
                semaphore.withPermit {
                    try {
                        // Anything not marked as a movie, including a null type, is treated as TV.
                        val type = when {
                            item.type == "movie" || item.type == "movies" || item.animeType == "movie" -> MediaType.MOVIE
                            else -> MediaType.TV
                        }
                        // Ids are tried in order: TMDB, then IMDb, then TVDB, then title. A zero
                        // or negative TMDB id is skipped, and a TVDB match is always TV whatever
                        // the item type.
                        item.tmdb?.takeIf { it > 0 }?.let { Pair(type, it) }
                            ?: item.imdb?.let { repository.resolveImdbToTmdbRef(it, type) }
                            ?: item.tvdb?.let { tvdb ->
                                repository.tmdbApi.findByExternalId(tvdb.toString(), repository.apiKey, "tvdb_id")
                                    .tvResults.firstOrNull()?.let { Pair(MediaType.TV, it.id) }
                            }
                            ?: repository.resolveTitleToTmdbRef(item.title, type)
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so it is not swallowed as a failed item, while
                        // any other failure only drops this item.
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }.awaitAll()
        resolved.addAll(refs.filterNotNull())
        // This is checked after each whole batch, so the result can exceed the limit: with a limit
        // of 10 and two fully resolved batches of six, 12 are returned. A limit of zero still
        // processes one batch.
        if (resolved.size >= limit) break
    }
    return resolved.toList()
}
