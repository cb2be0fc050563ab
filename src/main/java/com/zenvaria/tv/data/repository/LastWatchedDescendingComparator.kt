/*
 * Orders watched shows with the most recently watched first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow

class LastWatchedDescendingComparator : Comparator<TraktWatchedShow> {
    /**
     * Arguments are swapped, so the order is descending; compareValues counts null as smallest, so
     * shows without lastWatchedAt sort last.
     */
    override fun compare(a: TraktWatchedShow, b: TraktWatchedShow): Int = compareValues(b.lastWatchedAt, a.lastWatchedAt)
}
