/*
 * Orders comments by review, highest first, by swapping the compareValues arguments; any null
 * reviews sort last.
 */
package com.zenvaria.tv.ui.screens.details

internal class ReviewDescendingComparator : Comparator<com.zenvaria.tv.data.api.TraktComment> {
    override fun compare(a: com.zenvaria.tv.data.api.TraktComment, b: com.zenvaria.tv.data.api.TraktComment): Int =
        compareValues(b.review, a.review)
}
