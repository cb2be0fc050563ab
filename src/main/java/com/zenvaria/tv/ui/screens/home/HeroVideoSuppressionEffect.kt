package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

// Suppresses the hero trailer while the user navigates the rails or the
// sidebar; it may play again once no navigation happened for
// [heroVideoIdleThresholdMs].
suspend fun heroVideoSuppressionEffect(
    isMobile: Boolean,
    suppressHeroVideoPlayback: MutableState<Boolean>,
    focusState: HomeFocusState,
    heroVideoIdleThresholdMs: Long
) {
        if (isMobile) {
            // Mobile never suppresses the trailer.
            suppressHeroVideoPlayback.value = false
            return
        }
        // Watch the last navigation time together with sidebar focus.
        val signals = snapshotFlow {
            val lastNav = focusState.lastNavEventTime
            val sidebar = focusState.isSidebarFocused
            lastNav to sidebar
        }
        // distinctUntilChanged drops repeats of the same pair, so an unchanged snapshot neither
        // re-suppresses the trailer nor restarts the idle timer.
        signals.distinctUntilChanged().collectLatest { (lastNav, sidebarFocused) ->
            if (sidebarFocused) {
                // Sidebar focus suppresses the trailer right away.
                suppressHeroVideoPlayback.value = true
                return@collectLatest
            }
            // A non-positive time means no navigation has been recorded yet, so nothing holds the
            // trailer back.
            if (lastNav <= 0L) {
                suppressHeroVideoPlayback.value = false
                return@collectLatest
            }
            // Navigation on the rails suppresses the trailer now; a newer
            // signal cancels the pending delay and restarts the timer.
            suppressHeroVideoPlayback.value = true
            delay(heroVideoIdleThresholdMs)
            // Only resume if the signals haven't moved since the timer started.
            if (focusState.lastNavEventTime == lastNav && !focusState.isSidebarFocused) {
                suppressHeroVideoPlayback.value = false
            }
        }
    }
