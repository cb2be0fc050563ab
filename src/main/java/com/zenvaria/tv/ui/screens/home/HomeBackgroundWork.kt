/*
 * While background work is allowed, watches the home focus position and passes the focused row's
 * category id and item index to the view model's paging check. It runs until the calling coroutine
 * is cancelled.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun homeBackgroundWork(
    allowHomeBackgroundWork: Boolean,
    focusState: HomeFocusState,
    viewModel: HomeViewModel,
    latestDisplayCategories: State<List<Category>>
) {
    if (!allowHomeBackgroundWork) return

    // Request the next page of the focused row whenever the focus position changes
    snapshotFlow {
        Triple(focusState.currentRowIndex, focusState.currentItemIndex, focusState.isSidebarFocused)
    }.distinctUntilChanged().collectLatest { (rowIndex, itemIndex, sidebarFocused) ->
        if (sidebarFocused) return@collectLatest

        // A row index past the end of the list gives null, and nothing is requested.
        val categoryAtRow = latestDisplayCategories.value.getOrNull(rowIndex)
        if (categoryAtRow != null) {
            viewModel.maybeLoadNextPageForCategory(categoryAtRow.id, itemIndex)
        }
    }
}
