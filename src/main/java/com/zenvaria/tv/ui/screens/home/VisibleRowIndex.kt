/*
 * Returns the index of the first visible lazy-list item, or -1 when no item is visible.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState

private class VisibleRowIndex(
    private val rowState: LazyListState
) : () -> Int {
    override fun invoke(): Int =
        rowState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: -1
}
