/*
 * Orders TMDB items by ascending vote average using compareValues.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

internal class VoteAverageComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int = compareValues(a.voteAverage, b.voteAverage)
}
