package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

/**
 * Arguments are swapped, so higher popularity sorts first.
 */
class PopularityComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int {
        return compareValues(b.popularity, a.popularity)
    }
}
