/*
 * Orders ContinueWatchingItem values by updatedAtMs, newest first; any other element type throws
 * ClassCastException.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

internal class ContinueWatchingUpdatedDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as ContinueWatchingItem).updatedAtMs,
        (a as ContinueWatchingItem).updatedAtMs
    )
}
