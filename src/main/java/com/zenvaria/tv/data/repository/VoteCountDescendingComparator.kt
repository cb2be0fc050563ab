/*
 * Orders TMDB items by vote count, highest first, e.g. 900 before 40.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class VoteCountDescendingComparator : Comparator<TmdbMediaItem> {
    override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int =
        compareValues(b.voteCount, a.voteCount)
}
