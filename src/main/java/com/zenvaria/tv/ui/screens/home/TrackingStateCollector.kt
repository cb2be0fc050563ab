/*
 * On every emitted tracking state, increments the tracking revision counter, then refreshes the
 * continue-watching row.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class TrackingStateCollector(private val viewModel: HomeViewModel) :
    FlowCollector<HomeTrackingState> {
    override suspend fun emit(state: HomeTrackingState) {
        viewModel.homeTrackingRevision = viewModel.homeTrackingRevision + 1L
        viewModel.refreshContinueWatchingOnly(true)
    }
}
