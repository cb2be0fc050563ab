/*
 * Orders MdbExternalRating values by where their source appears in RATING_SOURCE_ORDER, earliest
 * first.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

internal class ExternalRatingSourceComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aPriority = MdbListRepository.RATING_SOURCE_ORDER.indexOf((a as MdbExternalRating).source)
            .let { if (it >= 0) it else Int.MAX_VALUE }
        val bPriority = MdbListRepository.RATING_SOURCE_ORDER.indexOf((b as MdbExternalRating).source)
            .let { if (it >= 0) it else Int.MAX_VALUE }
        return compareValues(aPriority, bPriority)
    }
}
