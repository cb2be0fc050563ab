/*
 * Wraps another comparator and breaks its ties by popularity, highest first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class ThenPopularityDescendingComparator(
    private val previous: Comparator<TmdbMediaItem>,
) : Comparator<TmdbMediaItem> {
    /**
     * Popularity decides only when previous reports a tie (0).
     */
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int =
        previous.compare(a, b).takeIf { it != 0 }
            ?: compareValues(b.popularity, a.popularity)
}
