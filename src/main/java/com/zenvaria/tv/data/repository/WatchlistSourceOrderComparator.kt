/*
 * Orders MediaItem values by sourceOrder, ascending; comparing any other element type throws
 * ClassCastException.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

import java.util.Comparator

internal class WatchlistSourceOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as MediaItem).sourceOrder,
        (b as MediaItem).sourceOrder
    )
}
