/*
 * Wraps another comparator and uses addedAt, newest first, only to break its ties between
 * MediaItem values.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

import java.util.Comparator

internal class WatchlistThenAddedAtDescComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val baseComparison = previous.compare(a, b)
        // A nonzero result from the wrapped comparator wins, and addedAt is then never read.
        if (baseComparison != 0) return baseComparison
        return compareValues(
            (b as MediaItem).addedAt,
            (a as MediaItem).addedAt
        )
    }
}
