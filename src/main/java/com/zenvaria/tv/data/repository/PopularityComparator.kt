package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class PopularityComparator : java.util.Comparator<TmdbMediaItem> {
    override fun compare(o1: TmdbMediaItem, o2: TmdbMediaItem): Int {
        // Ascending order, so the least popular item sorts first.
        return compareValues(o1.popularity, o2.popularity)
    }
}
