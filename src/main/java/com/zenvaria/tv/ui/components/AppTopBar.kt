package com.zenvaria.tv.ui.components

import androidx.compose.ui.unit.dp

/** Height of the top navigation bar; content below it starts past this. */
val AppTopBarHeight = 56.dp

/** The destinations of the top navigation bar, left to right. */
enum class SidebarItem {
    SEARCH,
    HOME,
    MOVIES,
    TV_SHOWS,
    TV,
    WATCHLIST,
    SETTINGS,
}

/**
 * The destination at top-bar [index]. With a profile, index 0 is the profile switcher (null) and
 * the destinations follow it; an index past the end is null too.
 */
fun topBarFocusedItem(index: Int, hasProfile: Boolean): SidebarItem? =
    SidebarItem.entries.getOrNull(if (hasProfile) index - 1 else index)

/** The last focusable top-bar index. */
fun topBarMaxIndex(hasProfile: Boolean): Int = SidebarItem.entries.lastIndex + if (hasProfile) 1 else 0
