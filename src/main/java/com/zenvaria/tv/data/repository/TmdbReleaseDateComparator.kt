/*
 * Sorts items by release-date string, where a missing date acts as empty and sorts first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbMediaItem

class TmdbReleaseDateComparator : Comparator<TmdbMediaItem> {
        override fun compare(a: TmdbMediaItem, b: TmdbMediaItem): Int =
            (a.releaseDate ?: "").compareTo(b.releaseDate ?: "")
    }
