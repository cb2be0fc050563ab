package com.zenvaria.tv.ui.screens.search

/**
 * Decade(1990, 1999) gives 9, so isTail is false; Decade(2020, 2025) gives 5, a tail.
 */
data class Decade(val start: Int, val end: Int) {
    // A full decade spans nine years from start to end; anything else is a partial tail.
    val isTail get() = (end - start) != 9
}
