/*
 * Wraps another logo comparator and breaks its ties on vote average.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbImage

class LogoUrlVoteAverageComparator<T>(
    private val cmp: Comparator<TmdbImage>,
) : Comparator<TmdbImage> {
    override fun compare(
        a: TmdbImage?,
        b: TmdbImage?,
    ): Int {
        // The wrapped comparator decides first, and its nonzero result is returned unchanged.
        val primary = cmp.compare(a, b)
        return if (primary != 0) {
            primary
        } else {
            // b is compared against a, so a higher voteAverage sorts earlier.
            compareValues(b!!.voteAverage, a!!.voteAverage)
        }
    }
}
