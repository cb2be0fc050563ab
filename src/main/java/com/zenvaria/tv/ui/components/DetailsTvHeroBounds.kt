/*
 * Pairs the rows height in pixels with the hero's vertical pixel offset.
 */
package com.zenvaria.tv.ui.components

data class DetailsTvHeroBounds(
    val rowsHeightPx: Int,
    val heroOffsetYPx: Int
)
