/*
 * Refreshes only the continue-watching row when a sync reports COMPLETED; every other status is
 * ignored.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.SyncStatus
import kotlinx.coroutines.flow.FlowCollector

internal class SyncStatusCollector(private val viewModel: HomeViewModel) :
    FlowCollector<SyncStatus> {
    override suspend fun emit(status: SyncStatus) {
        if (status == SyncStatus.COMPLETED) {
            viewModel.refreshContinueWatchingOnly(true)
        }
    }
}
