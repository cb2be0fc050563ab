/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setWatchlistOnHome, passing the flag
 * through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class WatchlistOnHomeSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setWatchlistOnHome(enabled)
}
