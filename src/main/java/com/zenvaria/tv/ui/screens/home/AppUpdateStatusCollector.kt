/*
 * Mirrors each update-checker status into the home UI state, deciding whether to open the update
 * dialog and whether loading should wait for an update. The previousStatus cell persists across
 * emissions, so the dialog opens only on a transition into UpdateAvailable, not on repeats of it.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.updater.UpdateStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class AppUpdateStatusCollector(
    private val viewModel: HomeViewModel,
    private val previousStatus: Ref.ObjectRef<UpdateStatus?>,
) : FlowCollector<UpdateStatus> {
    override suspend fun emit(status: UpdateStatus) {
        val isUpdatingNow = status is UpdateStatus.UpdateAvailable || status is UpdateStatus.ReadyToInstall || status is UpdateStatus.Downloading
        // An available update counts as ignored when its tag matches either the persisted ignored
        // tag, read by suspending on first(), or the tag ignored for this session.
        val hasSessionIgnoredUpdate = status is UpdateStatus.UpdateAvailable && viewModel.updatePreferences.ignoredTag.first() == status.update.tag || (status is UpdateStatus.UpdateAvailable && viewModel.updateStatusManager.sessionIgnoredTag == status.update.tag)
        val shouldOpenUpdateDialog = status is UpdateStatus.UpdateAvailable && previousStatus.element !is UpdateStatus.UpdateAvailable && !hasSessionIgnoredUpdate
        val currentState = viewModel._uiState.value
        viewModel._uiState.value = currentState.copy(
            appUpdateStatus = status,
            showAppUpdateDialog = if (shouldOpenUpdateDialog) true else currentState.showAppUpdateDialog,
            isUpdatingBeforeLoad = isUpdatingNow && !hasSessionIgnoredUpdate
        )
        // Updated only after the state write, so the next emission compares against this status.
        previousStatus.element = status
    }
}
