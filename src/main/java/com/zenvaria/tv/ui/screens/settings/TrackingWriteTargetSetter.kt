/*
 * Function object that forwards a sync provider and its on/off flag to
 * SettingsViewModel.setTrackingWriteTarget without changing either value.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.sync.SyncProvider

internal class TrackingWriteTargetSetter(
    private val viewModel: SettingsViewModel,
) : (SyncProvider, Boolean) -> Unit {
    override fun invoke(provider: SyncProvider, enabled: Boolean) {
        viewModel.setTrackingWriteTarget(provider, enabled)
    }
}
