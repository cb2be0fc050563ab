/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setVodSearchEnabled, passing the flag
 * unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class VodSearchSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setVodSearchEnabled(enabled)
}
