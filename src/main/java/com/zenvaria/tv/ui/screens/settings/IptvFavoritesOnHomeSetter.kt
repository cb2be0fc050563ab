/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setIptvFavoritesOnHome, passing the flag
 * through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class IptvFavoritesOnHomeSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setIptvFavoritesOnHome(enabled)
}
