/*
 * Sorts TMDB media items by title, falling back to name, using case-sensitive string order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class TitleComparator : java.util.Comparator<TmdbMediaItem> {
    override fun compare(o1: TmdbMediaItem, o2: TmdbMediaItem): Int {
        // Null title and name become an empty string, which sorts before every nonempty title.
        val t1 = (o1.title ?: o1.name).orEmpty()
        val t2 = (o2.title ?: o2.name).orEmpty()
        return compareValues(t1, t2)
    }
}
