/*
 * Orders watch history newest first by comparing timestamp strings.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.WatchHistoryEntry

internal class WatchHistoryRecencyComparator : Comparator<WatchHistoryEntry> {
    override fun compare(left: WatchHistoryEntry, right: WatchHistoryEntry): Int {
        // Uses updated_at when present, otherwise paused_at.
        val rightTimestamp = right.updated_at ?: right.paused_at.orEmpty()
        val leftTimestamp = left.updated_at ?: left.paused_at.orEmpty()
        // The arguments are swapped so that larger timestamps come first. The strings are compared
        // lexicographically, not as parsed times.
        return compareValues(rightTimestamp, leftTimestamp)
    }
}
