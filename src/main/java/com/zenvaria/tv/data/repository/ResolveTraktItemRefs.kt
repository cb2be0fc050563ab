/*
 * Turns Trakt list items into distinct (media type, TMDB id) pairs. Items that carry a TMDB id are
 * used directly. The others are resolved by title search in coroutines started in the receiver
 * scope, and titles that find no match are dropped.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktPublicListItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

// Items without a TMDB id are looked up by title: at most 40 of them, with up to 5
// search requests in flight at once.
internal suspend fun CoroutineScope.resolveTraktItemRefs(
    repository: MediaRepository,
    items: List<TraktPublicListItem>
): List<Pair<MediaType, Int>> {
    if (items.isEmpty()) return emptyList()
    val direct = mutableListOf<Pair<MediaType, Int>>()
    val unresolved = mutableListOf<Unresolved>()
    items.forEach { item ->
        val movieTmdb = item.movie?.ids?.tmdb
        val showTmdb = item.show?.ids?.tmdb
        val movieTitle = item.movie?.title?.trim().orEmpty()
        val showTitle = item.show?.title?.trim().orEmpty()
        // A movie id wins over a show id, and any id wins over a title. Items with neither an id
        // nor a non-blank title are skipped.
        when {
            movieTmdb != null -> direct.add(Pair(MediaType.MOVIE, movieTmdb))
            showTmdb != null -> direct.add(Pair(MediaType.TV, showTmdb))
            movieTitle.isNotBlank() -> unresolved.add(Unresolved(MediaType.MOVIE, movieTitle, item.movie?.year))
            showTitle.isNotBlank() -> unresolved.add(Unresolved(MediaType.TV, showTitle, item.show?.year))
        }
    }
    if (unresolved.isEmpty()) return direct.distinct()
    val sem = Semaphore(5)
    val resolved = unresolved.take(40).map { u ->
        async { repository.resolveTraktCandidate(sem, u) }
    }.mapNotNull { it.await() }
    // Direct pairs come first, then resolved ones in input order. Distinct drops repeats, such as
    // a title that resolves to an id already listed.
    return (direct + resolved).distinct()
}
