/*
 * Function object that forwards a Boolean toggle value directly to
 * SettingsViewModel.setVodSearchEnabled, without changing it.
 */
package com.zenvaria.tv.ui.screens.settings

internal class VodSearchSetterCopy(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setVodSearchEnabled(enabled)
}
