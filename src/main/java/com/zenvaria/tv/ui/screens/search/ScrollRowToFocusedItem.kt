/*
 * Scrolls a category row so that its focused item is fully visible, and does nothing for rows that
 * are not current. A target that is off screen is reached by index, with a jump when it is far
 * away and an animation when it is near. A visible target is shifted by the pixels it overflows
 * past either edge.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.Category
import kotlin.math.abs

internal suspend fun scrollRowToFocusedItem(
    isCurrentRow: Boolean,
    currentItemIndex: Int,
    category: Category,
    rowState: LazyListState,
    density: androidx.compose.ui.unit.Density,
    focusBleedPadding: Dp
) {
    if (!isCurrentRow) return
    // An empty list makes the upper bound 0, so the range never inverts.
    val targetIndex = currentItemIndex.coerceIn(0, (category.items.size - 1).coerceAtLeast(0))
    val firstVisible = rowState.firstVisibleItemIndex
    val visibleItemInfo = rowState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
    if (visibleItemInfo == null) {
        if (abs(targetIndex - firstVisible) > 6) {
            rowState.scrollToItem(targetIndex)
        } else {
            rowState.animateScrollToItem(targetIndex)
        }
        return
    }
    val focusBleedPx = with(density) { focusBleedPadding.roundToPx() }
    val viewportStart = 0
    val viewportEnd = rowState.layoutInfo.viewportEndOffset - focusBleedPx
    // With an end of 980, an item at 900 of size 200 scrolls forward 120; an offset of -30 scrolls
    // back 30.
    val delta = when {
        visibleItemInfo.offset < viewportStart -> {
            visibleItemInfo.offset.toFloat()
        }
        (visibleItemInfo.offset + visibleItemInfo.size) > viewportEnd -> {
            (visibleItemInfo.offset + visibleItemInfo.size - viewportEnd).toFloat()
        }
        else -> 0f
    }
    if (delta != 0f) rowState.animateScrollBy(delta)
}
