/*
 * Adapts a Boolean toggle callback to SettingsViewModel.setDiagnosticsSharingEnabled, passing the
 * flag through unchanged.
 */
package com.zenvaria.tv.ui.screens.settings

internal class DiagnosticsSharingSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setDiagnosticsSharingEnabled(enabled)
}
