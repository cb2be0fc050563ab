/*
 * Brings a lazy list's focused row to the top, either by jumping or by a short animation. It first
 * records the new target index and reset counter in the shared state holders. If the target row
 * sits just above the viewport, it scrolls one pixel so the row gets laid out. It then jumps
 * straight to the row, or snaps an Animatable to the row's current offset and tweens it to zero
 * over 220 ms, asking for a scroll each frame. verticalAnimating is true during the tween.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.math.abs
import kotlin.math.roundToInt

private suspend fun focusScrollAnimation(
    focusState: HomeFocusState,
    targetIndex: Int,
    listState: LazyListState,
    verticalOffset: Animatable<Float, AnimationVector1D>,
    appliedTarget: MutableIntState,
    appliedScrollReset: MutableIntState,
    verticalAnimating: MutableState<Boolean>,
) {
    val previousTarget = appliedTarget.value
    // A reset counts as requested whenever the focus state's counter differs from the last value
    // applied.
    val resetRequested = appliedScrollReset.value != focusState.scrollResetRequest
    appliedTarget.intValue = targetIndex
    appliedScrollReset.intValue = focusState.scrollResetRequest
    var targetVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }

    if (!resetRequested && previousTarget >= 0 && targetVisible == null &&
        targetIndex == listState.firstVisibleItemIndex - 1 &&
        listState.firstVisibleItemScrollOffset <= 1
    ) {
        // The target row sits just above the viewport: scroll one pixel so it gets laid out.
        listState.scrollBy(-1f)
        targetVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
    }

    // Far moves jump instead of animating: going from row 3 to row 8 differs by 5, so scrollToItem
    // runs.
    if (resetRequested || previousTarget < 0 || targetVisible == null || abs(targetIndex - previousTarget) > 4) {
        listState.scrollToItem(targetIndex)
    } else {
        verticalAnimating.value = true
        try {
            val startOffset = targetVisible.offset.toFloat()
            verticalOffset.snapTo(startOffset)
            // A negative offset keeps the row where it is on screen; a row at offset 300 is
            // requested at -300.
            listState.requestScrollToItem(targetIndex, -verticalOffset.value.roundToInt())
            verticalOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 220, easing = FastOutSlowInEasing),
            ) {
                listState.requestScrollToItem(targetIndex, -value.roundToInt())
            }
        } finally {
            // Clearing the flag in finally keeps it from staying true if the animation is
            // cancelled.
            verticalAnimating.value = false
        }
    }
}
