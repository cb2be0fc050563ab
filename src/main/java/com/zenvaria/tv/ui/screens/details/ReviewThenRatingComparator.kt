/*
 * Uses the given comparator first and breaks its ties by the user's rating, highest first.
 * Comments without userStats or a rating count as 0.
 */
package com.zenvaria.tv.ui.screens.details

internal class ReviewThenRatingComparator(
    private val thenByDescending: Comparator<com.zenvaria.tv.data.api.TraktComment>
) : Comparator<com.zenvaria.tv.data.api.TraktComment> {
    override fun compare(a: com.zenvaria.tv.data.api.TraktComment, b: com.zenvaria.tv.data.api.TraktComment): Int {
        val first = thenByDescending.compare(a, b)
        if (first != 0) return first
        val ar = a.userStats?.rating ?: 0
        val br = b.userStats?.rating ?: 0
        return compareValues(br, ar)
    }
}
