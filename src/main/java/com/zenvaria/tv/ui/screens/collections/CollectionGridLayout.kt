/*
 * Holds the grid's column count and card width in dp.
 */
package com.zenvaria.tv.ui.screens.collections

data class CollectionGridLayout(
    val columns: Int,
    val cardWidthDp: Int
)
