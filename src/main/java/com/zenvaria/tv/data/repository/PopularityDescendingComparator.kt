/*
 * Orders TMDB items by popularity, highest first (b is compared to a), e.g. 80.5 before 12.0.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class PopularityDescendingComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int =
        compareValues(b.popularity, a.popularity)
}
