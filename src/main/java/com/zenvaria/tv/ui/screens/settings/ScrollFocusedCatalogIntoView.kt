/*
 * Waits a frame, then brings the list row for the focused catalog into view, jumping to it if it
 * is off screen and otherwise nudging it with a short scroll.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

import com.zenvaria.tv.data.model.CatalogConfig

/**
 * Scroll the currently focused catalog item into view.
 */
internal suspend fun scrollFocusedCatalogIntoView(
    focusedIndex: Int,
    catalogs: List<CatalogConfig>,
    listState: LazyListState
) {
    if (focusedIndex < 0) return
    // Waiting one frame lets layoutInfo reflect the latest layout before it is read.
    withFrameNanos {}
    // The list index is one past the focused catalog, capped at catalogs.size + 3; for example,
    // focusedIndex 1 gives 2.
    val targetIndex = (focusedIndex + 1).coerceAtMost(catalogs.size + 3)
    val layoutInfo = listState.layoutInfo
    val firstVisible = layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
    if (firstVisible == null) {
        listState.animateScrollToItem(targetIndex)
    } else {
        // The delta comes from the row's offset and size against the viewport start and end; zero
        // skips the animation.
        val delta = settingsCategoryScrollDelta(
            firstVisible.offset,
            firstVisible.size,
            layoutInfo.viewportStartOffset,
            layoutInfo.viewportEndOffset,
            false
        )
        if (delta != 0f) {
            listState.animateScrollBy(
                delta,
                animationSpec = tween(
                    durationMillis = 100,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }
}
