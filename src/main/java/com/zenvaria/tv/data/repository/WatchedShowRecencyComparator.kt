/*
 * Orders watched shows most recent first, using lastWatchedAt and falling back to lastUpdatedAt
 * when it is null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow

class WatchedShowRecencyComparator : Comparator<TraktWatchedShow> {
    override fun compare(a: TraktWatchedShow, b: TraktWatchedShow): Int {
        val aKey = a.lastWatchedAt ?: a.lastUpdatedAt ?: ""
        val bKey = b.lastWatchedAt ?: b.lastUpdatedAt ?: ""
        // Comparing bKey to aKey reverses the natural string order, so later keys sort first.
        return bKey.compareTo(aKey)
    }
}
