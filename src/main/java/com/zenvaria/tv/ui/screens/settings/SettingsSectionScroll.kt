/*
 * Scrolls the settings section list so the selected section comes into view, but only on non-touch
 * devices while the section zone is active. A measured offset from the focus tracker is used when
 * available; otherwise a proportional position is estimated. Both paths animate over 100 ms.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.abs

internal suspend fun scrollSectionIntoView(sectionFocusTracker: SettingsFocusTracker, sectionScrollState: ScrollState, sectionIndex: MutableIntState, sections: List<String>, activeZone: MutableState<Zone>, isTouchDevice: Boolean) {

    if (isTouchDevice || activeZone.value != Zone.SECTION) return
    // Waits one frame so the newly selected section has been laid out before its position is read.
    withFrameNanos { }
    val delta = sectionFocusTracker.revealDelta(sectionIndex.intValue)
    if (delta != null) {
        // The target is clamped to 0..maxValue, and no scroll runs when it equals the current
        // value.
        val target = (sectionScrollState.value + delta.toFloat()).toInt().coerceIn(0, sectionScrollState.maxValue)
        if (target != sectionScrollState.value) {
            sectionScrollState.animateScrollTo(target, tween(durationMillis = 100, easing = FastOutSlowInEasing))
        }
        return
    }

    val maxValue = sectionScrollState.maxValue
    if (maxValue <= 0) return
    // No measured position yet: estimate the offset from the section's share of the list.
    val denom = (sections.lastIndex).coerceAtLeast(1)
    val ratio = (sectionIndex.intValue.coerceIn(0, denom)).toFloat() / denom.toFloat()
    val target = (maxValue * ratio).toInt().coerceIn(0, maxValue)

    // Gaps of 24 px or less are ignored to avoid small, jittery scrolls.
    if (abs(sectionScrollState.value - target) > 24) {
        sectionScrollState.animateScrollTo(target, tween(durationMillis = 100, easing = FastOutSlowInEasing))
    }
}
