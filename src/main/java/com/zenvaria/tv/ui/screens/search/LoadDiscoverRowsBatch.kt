package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore

internal suspend fun SearchViewModel.loadDiscoverRowsBatch(categories: List<Category>) {
    // Deduplicate before take(24) so an item shown in several rows is looked up once. The first
    // occurrence in row order is kept.
    val allItems = categories.flatMap { it.items }
        .distinctBy { "${it.mediaType}_${it.id}" }
        .take(24)

    // Per-item logo lookups with a concurrency cap: each item resolves independently
    // within its own 2s timeout, and at most 3 requests are in flight. Failed or
    // timed-out items yield no logo override.
    val slots = Semaphore(3)
    // Worst case is about 24 items / 3 slots × 2s = 16s before the state update.
    val updates = coroutineScope {
        allItems.map { item -> async { loadLogoUrl(item, slots) } }.awaitAll()
    }

    // Merge the resolved logos into the logo override map
    _uiState.update {
        // New logos replace existing entries with the same key. Items that got no logo keep their
        // earlier entry.
        it.copy(discoverLogoUrls = it.discoverLogoUrls + updates.filterNotNull().toMap())
    }
}
