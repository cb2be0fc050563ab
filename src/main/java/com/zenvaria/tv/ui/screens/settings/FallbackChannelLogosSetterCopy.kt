/*
 * Function object that forwards each Boolean toggle value directly to
 * SettingsViewModel.setFallbackChannelLogosEnabled, without changing it.
 */
package com.zenvaria.tv.ui.screens.settings

internal class FallbackChannelLogosSetterCopy(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setFallbackChannelLogosEnabled(enabled)
}
