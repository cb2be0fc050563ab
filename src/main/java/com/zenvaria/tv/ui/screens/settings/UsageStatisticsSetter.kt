/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setUsageStatisticsEnabled, passing the
 * flag through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class UsageStatisticsSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setUsageStatisticsEnabled(enabled)
}
