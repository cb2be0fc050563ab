/*
 * Sorts candidates newest-first: b is compared to a, so larger lastActivityAt values come earlier.
 */
package com.zenvaria.tv.data.repository

import java.util.Comparator

class LastActivityDescendingComparator : Comparator<ContinueWatchingCandidate> {
    override fun compare(a: ContinueWatchingCandidate, b: ContinueWatchingCandidate): Int = b.lastActivityAt.compareTo(a.lastActivityAt)
}
