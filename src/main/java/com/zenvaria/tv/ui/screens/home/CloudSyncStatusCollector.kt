/*
 * Copies each emitted cloud sync status into the home UI state, replacing the previous status and
 * keeping every other field.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.CloudSyncStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CloudSyncStatusCollector(private val viewModel: HomeViewModel) :
    FlowCollector<CloudSyncStatus> {
    override suspend fun emit(status: CloudSyncStatus) {
        viewModel._uiState.value = viewModel._uiState.value.copy(cloudSyncStatus = status)
    }
}
