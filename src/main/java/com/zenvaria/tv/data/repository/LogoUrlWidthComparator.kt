/*
 * Wraps another logo comparator and breaks its ties on image width.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbImage

class LogoUrlWidthComparator<T>(
    private val cmp: Comparator<TmdbImage>,
) : Comparator<TmdbImage> {
    override fun compare(
        a: TmdbImage?,
        b: TmdbImage?,
    ): Int {
        // A nonzero result from the wrapped comparator always takes precedence over width.
        val primary = cmp.compare(a, b)
        return if (primary != 0) {
            primary
        } else {
            // b is compared against a, so wider images sort first.
            compareValues(b!!.width, a!!.width)
        }
    }
}
