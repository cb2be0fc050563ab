package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * Key handling for the top bar. Horizontal keys (mirrored for RTL) move the
 * focused index, down moves focus to the first tab, and the select keys
 * activate the focused item. Returns `true` when an event is handled.
 */
internal class WatchlistTopBarKeyHandler(
    private val isRtl: Boolean,
    private val currentProfile: Profile?,
    private val firstTab: FocusRequester,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: (String?) -> Unit,
    private val onSwitchProfile: () -> Unit,
    /** Focused index in the top bar. */
    private val topIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        // Only key-down is handled. Returning false for key-up lets the matching release pass
        // through unconsumed.
        if (event.type != KeyEventType.KeyDown) return false
        // Keys are mirrored before matching, so under RTL the branches below act in logical rather
        // than physical direction.
        return when (mirrorHorizontalForRtl(event.key, isRtl)) {
            Key.DirectionLeft -> {
                // Clamped at 0. Left on the first item keeps the index and still consumes the
                // event.
                topIndex.intValue = (topIndex.intValue - 1).coerceAtLeast(0)
                true
            }
            Key.DirectionRight -> {
                // The upper bound depends on whether a profile is present, so the last reachable
                // index shifts with it.
                topIndex.intValue = (topIndex.intValue + 1).coerceAtMost(topBarMaxIndex(currentProfile != null))
                true
            }
            Key.DirectionDown -> {
                // Move focus down to the first tab
                firstTab.requestFocus()
                true
            }
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                // The same profile flag as the bound above is passed, so an index maps to the item
                // it was clamped against.
                val focusedItem = topBarFocusedItem(topIndex.intValue, currentProfile != null)
                when (focusedItem) {
                    // No sidebar item focused: the profile switcher
                    null -> onSwitchProfile()
                    // Selecting the current screen moves focus into its tabs instead of
                    // navigating.
                    SidebarItem.WATCHLIST -> firstTab.requestFocus() // already on watchlist
                    SidebarItem.HOME, SidebarItem.MOVIES, SidebarItem.TV_SHOWS -> onNavigateToHome()
                    SidebarItem.TV -> onNavigateToTv()
                    SidebarItem.SEARCH -> onNavigateToSearch()
                    SidebarItem.SETTINGS -> onNavigateToSettings(null)
                    else -> throw NoWhenBranchMatchedException()
                }
                true
            }
            else -> false
        }
    }
}
