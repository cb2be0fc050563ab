/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setEpgVodActionsEnabled, passing the flag
 * through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class EpgVodActionsSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setEpgVodActionsEnabled(enabled)
}
