package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlin.math.roundToInt

internal suspend fun netflixContentRowScrollEffect(
    scrollResetRequest: Int,
    rowState: LazyListState,
    anchorIndex: Int,
    isCurrentRow: Boolean,
    railOffset: Animatable<Float, AnimationVector1D>,
    lastAnchor: MutableIntState,
    appliedScrollReset: MutableIntState
) {
    val prevAnchor = lastAnchor.value
    // A request number that differs from the last applied one means a reset was asked for; it
    // overrides focus-follow and scrolls back to item 0.
    val didReset = appliedScrollReset.value != scrollResetRequest
    // Read the new anchor's pixel offset from layoutInfo.visibleItemsInfo
    // before scrolling, so the rail can start where the item currently sits.
    // snapTo(thatOffset) + live requestScrollToItem + animateTo(0) lets the
    // rail catch up smoothly. Skip when the anchor moved more than three items.
    val prevOffset = rowState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index == anchorIndex }
        ?.offset
    // Both marks are written before the first suspending call, so a cancelled animation still
    // leaves this anchor and reset counted as applied.
    lastAnchor.value = anchorIndex
    appliedScrollReset.value = scrollResetRequest
    val shouldFollowFocus = !didReset &&
        isCurrentRow &&
        prevAnchor >= 0 &&
        kotlin.math.abs(anchorIndex - prevAnchor) <= 3
    if (shouldFollowFocus && prevOffset != null) {
        railOffset.snapTo(prevOffset.toFloat())
        // Pin so the new anchor's visible position equals railOffset.value (= prevOffset).
        rowState.requestScrollToItem(anchorIndex, -railOffset.value.roundToInt())
        railOffset.animateTo(
            targetValue = 0f,
            animationSpec = tween(220, easing = FastOutSlowInEasing)
        ) {
            // Runs every animation frame, so the item slides from its old offset to the row start
            // as the value falls to 0.
            rowState.requestScrollToItem(anchorIndex, -this.value.roundToInt())
        }
    } else {
        // Either a scroll reset, a non-current row, or the anchor jumped
        // too far (or is not visible) for relative follow. Snap to the
        // absolute position instead.
        rowState.scrollToItem(index = if (didReset) 0 else anchorIndex)
    }
}
