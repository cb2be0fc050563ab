/*
 * Scrolls the lazy grid so a focused item sits inside the viewport, inset by focusBleedPx on both
 * edges. If the item is laid out, it animates a short scroll. Otherwise it jumps to the item's
 * row.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState

/** Reveal a partially-clipped focused row. */
internal class RevealFocusedRow(
    private val gridState: LazyGridState,
    private val focusBleedPx: Float,
    private val row: Int,
    private val gridColumns: Int,
    private val headerItems: Int,
    private val index: Int,
) {
    suspend fun reveal() {
        val layoutInfo = gridState.layoutInfo
        // Grid indices count headerItems leading entries, so the data index is shifted by that
        // amount.
        val itemInfo = layoutInfo.visibleItemsInfo.find { it.index == index + headerItems }
        if (itemInfo != null) {
            val top = itemInfo.offset.y.toFloat()
            val bottom = top + itemInfo.size.height
            val viewportTop = layoutInfo.viewportStartOffset + focusBleedPx
            val viewportBottom = layoutInfo.viewportEndOffset - focusBleedPx
            // With viewport 0..1000 and bleed 20, an item spanning 900..1100 gives +120, and an
            // item whose top is at 10 gives -10.
            val delta = when {
                top < viewportTop -> top - viewportTop
                bottom > viewportBottom -> bottom - viewportBottom
                else -> 0f
            }
            if (delta != 0f) {
                gridState.animateScrollBy(
                    value = delta,
                    animationSpec = tween(
                        durationMillis = 160,
                    ),
                )
            }
        } else {
            // When the item is not visible, this jumps to the row's first cell. The negative bleed
            // offset leaves room above it.
            gridState.scrollToItem(
                index = row * gridColumns + headerItems,
                scrollOffset = -focusBleedPx.toInt(),
            )
        }
    }
}
