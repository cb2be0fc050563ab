/*
 * Forwards the categories list from UI state to onCatalogRowsChanged whenever a different list
 * instance appears.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class HomeUiStateObserver(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // With reference equality, a state copy that keeps the same list does not re-trigger,
        // while an equal but newly built list does.
        viewModel._uiState
            .map { state -> state.categories }
            // Only a new list instance counts as a change
            .distinctUntilChanged { old, new -> old === new }
            .collect { rows -> viewModel.onCatalogRowsChanged(rows) }
    }
}
