package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

/**
 * Orders items by release date, falling back to the first air date and then
 * to an empty string when neither is set. Without [withFirstAirDate] only the release date counts.
 */
internal class ReleaseDateComparator(private val withFirstAirDate: Boolean = true) : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int {
        if (!withFirstAirDate) {
            val d1 = a.releaseDate.orEmpty()
            val d2 = b.releaseDate.orEmpty()
            // Compared as text: missing dates sort first, and order is chronological only when formats
            // match.
            return compareValues(d1, d2)
        }
        // Dates compare as strings; an item with neither date gets "" and sorts before every dated
        // item.
        val thisValue = a.releaseDate ?: a.firstAirDate ?: ""
        val thatValue = b.releaseDate ?: b.firstAirDate ?: ""
        return compareValues(thisValue, thatValue)
    }
}
