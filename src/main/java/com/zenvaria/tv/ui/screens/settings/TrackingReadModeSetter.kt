/*
 * Exposes SettingsViewModel.setTrackingReadMode as a two-argument function value, so a tracking
 * feature and its chosen read mode are forwarded together.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode

internal class TrackingReadModeSetter(
    private val viewModel: SettingsViewModel,
) : (TrackingFeature, TrackingReadMode) -> Unit {
    override fun invoke(feature: TrackingFeature, mode: TrackingReadMode) {
        viewModel.setTrackingReadMode(feature, mode)
    }
}
