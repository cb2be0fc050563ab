package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

/**
 * Orders items by release date, falling back to the first air date and then
 * to an empty string when neither is set.
 */
private class ReleaseDateComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int {
        // Dates compare as strings; an item with neither date gets "" and sorts before every dated
        // item.
        val thisValue = a.releaseDate ?: a.firstAirDate ?: ""
        val thatValue = b.releaseDate ?: b.firstAirDate ?: ""
        return compareValues(thisValue, thatValue)
    }
}
