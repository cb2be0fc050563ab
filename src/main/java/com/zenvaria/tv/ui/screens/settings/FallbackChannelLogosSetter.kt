/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setFallbackChannelLogosEnabled, passing
 * the flag through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class FallbackChannelLogosSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setFallbackChannelLogosEnabled(enabled)
}
