/*
 * Chains the given comparator with a likes tiebreak. The wrapped comparator decides first, and
 * only its ties fall through to likes, highest first.
 */
package com.zenvaria.tv.ui.screens.details

internal class ReviewThenLikesComparator(
    private val thenByDescending: Comparator<com.zenvaria.tv.data.api.TraktComment>
) : Comparator<com.zenvaria.tv.data.api.TraktComment> {
    override fun compare(a: com.zenvaria.tv.data.api.TraktComment, b: com.zenvaria.tv.data.api.TraktComment): Int {
        val first = thenByDescending.compare(a, b)
        if (first != 0) return first
        return compareValues(b.likes, a.likes)
    }
}
