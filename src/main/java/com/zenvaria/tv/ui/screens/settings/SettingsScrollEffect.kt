package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.abs

/**
 * Scroll the focused row into the visible viewport on focus move.
 *
 * Strategy switches by device type:
 *
 *  - Touch: `bringIntoView()` on the focused row's registered requester.
 *
 *  - Remote: wait one frame, then scroll by the focus tracker's reveal
 *    delta over 100 ms.
 *
 * Both paths fall back to a proportional calculation from the focused
 * index within the current section when touch has no registered requester
 * or remote has no reveal delta.
 *
 * Body of the content-scroll `LaunchedEffect` in SettingsScreen.
 */
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun settingsScrollEffect(
    isTouchDevice: Boolean,
    sections: List<String>,
    focusTracker: SettingsFocusTracker,
    scrollState: ScrollState,
    sectionMaxIndex: (String) -> Int,
    activeZone: MutableState<Zone>,
    sectionIndex: MutableIntState,
    contentFocusIndex: MutableIntState,
) {
    // Only scrolls while focus is in the content zone; focus in any other zone leaves the scroll
    // position alone.
    if (activeZone.value != Zone.CONTENT) return
    // On remote, the catalogs section is never scrolled by this effect.
    if (!isTouchDevice && sections[sectionIndex.intValue] == "catalogs") return

    if (!isTouchDevice) {
        // Waits one frame so the reveal delta is read after the focus move has been laid out.
        withFrameNanos {}
        focusTracker.revealDelta(contentFocusIndex.intValue)?.let { delta ->
            val target = (scrollState.value + delta).toInt()
                .coerceIn(0, scrollState.maxValue)
            // The target is clamped to 0..maxValue, so a clamped target equal to the current value
            // starts no animation.
            if (target != scrollState.value) {
                scrollState.animateScrollTo(
                    target,
                    animationSpec = tween(durationMillis = 100, easing = FastOutSlowInEasing)
                )
            }
            // Returns only when a delta exists; a null delta falls through to the proportional
            // fallback.
            return
        }
    }

    // Touch: bring the focused row into view through its requester.
    val requester = focusTracker.requesters[contentFocusIndex.intValue]
    // Remote never uses the requester, and a touch row without one falls through to the
    // proportional fallback.
    if (requester != null && isTouchDevice) {
        try {
            requester.bringIntoView()
        } catch (_: Throwable) {
            // ignored
        }
        // Any error from bringIntoView is swallowed and the fallback is still skipped.
        return
    }

    val maxScroll = scrollState.maxValue
    // Nothing scrollable means nothing to do.
    if (maxScroll <= 0) return

    val currentScroll = scrollState.value
    // An out-of-range section index maps to an empty name, and maxIndex is at least 1, so the
    // division below is never by zero.
    val maxIndex = sectionMaxIndex(sections.getOrNull(sectionIndex.intValue) ?: "")
        .coerceAtLeast(1)
    val clampedIndex = contentFocusIndex.intValue.coerceIn(0, maxIndex)
    // Example: index 3 of maxIndex 6 with maxScroll 1200 gives offset 600.
    val targetOffset = ((clampedIndex.toFloat() / maxIndex.toFloat()) * maxScroll).toInt()
        .coerceIn(0, maxScroll)

    // Differences of 24 px or less are ignored, avoiding tiny corrective scrolls.
    if (abs(currentScroll - targetOffset) > 24) {
        if (isTouchDevice) {
            // Touch: default scroll animation.
            scrollState.animateScrollTo(targetOffset)
        } else {
            // Remote: short 100 ms tween.
            scrollState.animateScrollTo(
                targetOffset,
                animationSpec = tween(durationMillis = 100, easing = FastOutSlowInEasing)
            )
        }
    }
}
