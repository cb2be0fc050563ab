/*
 * Orders TMDB items by ascending vote count using compareValues.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

internal class VoteCountComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int = compareValues(a.voteCount, b.voteCount)
}
