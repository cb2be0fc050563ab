/*
 * For each non-empty category list that is not the one last committed, the collector reapplies the
 * last watched-badge lookup to the UI state. It records the resulting categories and then requests
 * a badge refresh.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.updateAndGet

internal class WatchedBadgesCollector(private val viewModel: HomeViewModel) :
    FlowCollector<List<Category>> {
    override suspend fun emit(list: List<Category>) {
        // This is an identity check, not an equality check. The exact list committed below is
        // skipped when it is emitted again, so reapplying badges does not trigger itself
        // repeatedly.
        if (list.isNotEmpty() && list !== viewModel.lastWatchedBadgesCategories) {
            viewModel.lastWatchedBadgesLookup?.let { (lookupFirst, lookupSecond) ->
                val committed = viewModel._uiState.updateAndGet { current ->
                    withWatchedBadges(current, lookupFirst, lookupSecond)
                }
                viewModel.lastWatchedBadgesCategories = committed.categories
            }
            viewModel.refreshWatchedBadges()
        }
    }
}
