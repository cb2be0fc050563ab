package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

/**
 * With [descending], arguments are swapped, so higher popularity sorts first.
 */
class PopularityComparator(private val descending: Boolean = false) : java.util.Comparator<TmdbMediaItem> {
    override fun compare(o1: TmdbMediaItem, o2: TmdbMediaItem): Int {
        if (descending) {
            return compareValues(o2.popularity, o1.popularity)
        }
        // Ascending order, so the least popular item sorts first.
        return compareValues(o1.popularity, o2.popularity)
    }
}
