/*
 * Function object that forwards a Boolean toggle value directly to
 * SettingsViewModel.setIptvFavoritesOnHome.
 */
package com.zenvaria.tv.ui.screens.settings

internal class IptvFavoritesOnHomeSetterCopy(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setIptvFavoritesOnHome(enabled)
}
