package com.zenvaria.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

private suspend fun animateBottomBarOffset(
    target: Float,
    durationMs: Int,
    bottomBarOffsetState: MutableFloatState,
    showBottomBar: Boolean,
    currentMainRoute: String?,
    mainScreenBottomBarOffsets: MutableMap<String, Float>
) {
    // Starts from the current offset, so an interrupted animation continues without jumping.
    animate(
        initialValue = bottomBarOffsetState.floatValue,
        targetValue = target,
        animationSpec = tween(durationMillis = durationMs, easing = FastOutSlowInEasing)
    ) { value, _ ->
        bottomBarOffsetState.floatValue = value
        // Saves the offset per main route only while the bar is shown, so hidden-bar frames leave
        // the saved value alone.
        if (showBottomBar && currentMainRoute != null) {
            mainScreenBottomBarOffsets[currentMainRoute] = value
        }
    }
}
