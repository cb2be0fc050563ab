/*
 * Filters, deduplicates and orders watchlist items, and inserts them as a home row just after the
 * continue-watching row.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

const val HOME_WATCHLIST_ROW_ID = "home_watchlist"

fun withHomeWatchlistRow(
    categories: List<Category>,
    items: List<MediaItem>,
    enabled: Boolean
): List<Category> {
    // Removing any earlier watchlist row first means repeated calls never stack duplicates.
    val withoutWatchlist = categories.filterNot { it.id == HOME_WATCHLIST_ROW_ID }
    if (!enabled || items.isEmpty()) return withoutWatchlist

    // indexOfFirst returns -1 when continue_watching is missing, so insertAt becomes 0 and the row
    // goes first.
    val insertAt = withoutWatchlist.indexOfFirst { it.id == "continue_watching" } + 1
    return withoutWatchlist.toMutableList().apply {
        add(insertAt, Category(HOME_WATCHLIST_ROW_ID, "Watchlist", items))
    }
}

fun homeWatchlistDisplayItems(items: List<MediaItem>): List<MediaItem> = items
    .filter { !it.isPlaceholder && !it.title.isBlank() }
    .distinctBy { it.mediaType to it.id }
    .sortedWith(compareBy<MediaItem> { it.sourceOrder }.thenByDescending { it.addedAt })
