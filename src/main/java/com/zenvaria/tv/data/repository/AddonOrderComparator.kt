/*
 * Sorts addons by their index in userOrderedIds, so unlisted addons tie with each other and sort
 * last.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

internal class AddonOrderComparator(
    private val userOrderedIds: List<String>
) : Comparator<Addon> {
    override fun compare(a: Addon, b: Addon): Int {
        // When the id is absent, indexOf returns -1, which becomes Int.MAX_VALUE.
        val indexA = userOrderedIds.indexOf(a.id).let { if (it >= 0) it else Int.MAX_VALUE }
        val indexB = userOrderedIds.indexOf(b.id).let { if (it >= 0) it else Int.MAX_VALUE }
        return indexA.compareTo(indexB)
    }
}
