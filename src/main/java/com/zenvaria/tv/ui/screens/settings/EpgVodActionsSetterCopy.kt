/*
 * Function object that forwards a Boolean toggle value directly to
 * SettingsViewModel.setEpgVodActionsEnabled.
 */
package com.zenvaria.tv.ui.screens.settings

internal class EpgVodActionsSetterCopy(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setEpgVodActionsEnabled(enabled)
}
