/*
 * Sorts items newest first by updatedAtMs, because the arguments are passed to compareValues in
 * reverse order.
 */
package com.zenvaria.tv.data.repository

    private class UpdatedAtDescendingComparator : Comparator<ContinueWatchingItem> {
        override fun compare(left: ContinueWatchingItem, right: ContinueWatchingItem): Int =
            compareValues(right.updatedAtMs, left.updatedAtMs)
    }
