package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class ReleaseDateComparator : java.util.Comparator<TmdbMediaItem> {
    override fun compare(o1: TmdbMediaItem, o2: TmdbMediaItem): Int {
        val d1 = o1.releaseDate.orEmpty()
        val d2 = o2.releaseDate.orEmpty()
        // Compared as text: missing dates sort first, and order is chronological only when formats
        // match.
        return compareValues(d1, d2)
    }
}
