/*
 * Moves focus to the first card after two frames, only for a focus signal newer than the
 * receiver's handled value, and only when rows exist and the sidebar is closed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun MutableIntState.revealFirstFocus(
    focusSignal: Int,
    rows: List<SportsGuideRow>,
    sidebarOpen: Boolean,
    firstFocus: FocusRequester
) {
    if (focusSignal <= intValue || rows.isEmpty() || sidebarOpen) return

    // Wait two frames before requesting focus.
    withFrameNanos {}
    withFrameNanos {}

    // This is checked again because the handled value may have caught up while the frames passed.
    if (focusSignal > intValue) {
        runCatching { firstFocus.requestFocus() }
    }
}
