package com.zenvaria.tv.ui.screens.tv.live

/** How a paged channel window is ordered: the sort mode and the recently watched channel ids. */
data class PageFilter(
    val sortMode: Int,
    val recentIds: List<String>,
)
