/*
 * Orders logo images so that any whose iso6391 is "en" sort before all others; nulls throw.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbImage

class LogoUrlIsoComparator<T> : Comparator<TmdbImage> {
    override fun compare(
        a: TmdbImage?,
        b: TmdbImage?,
    ): Int = compareValues(b!!.iso6391 == "en", a!!.iso6391 == "en")
}
