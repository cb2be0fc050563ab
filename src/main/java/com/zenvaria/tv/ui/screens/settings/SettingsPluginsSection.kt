/*
 * Builds the plugins section of settings and counts its rows. The rows are numbered in a fixed
 * order: 0 adds a repository, then one row per repository, one per listed extension, then search.
 * pluginRowCount gives the total so the key handler knows the last index, and press uses the same
 * numbering. A tap calls press directly. A TV's Enter arrives as a row number written into
 * enterTrigger, which an effect consumes and resets to -1. Every change goes to PluginViewModel,
 * and repository URLs and search text come through the caller's input dialog.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.plugin.PluginUiState
import com.zenvaria.tv.ui.screens.plugin.PluginViewModel
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The rows of the plugins section in order: add a repository, one row per repository (removes
 * it), one per listed extension (installs it, or removes it when installed), then search.
 */
internal fun pluginRowCount(state: PluginUiState): Int = 2 + state.repositories.size + state.availablePlugins.size

/**
 * The plugins section: extension repositories added by URL, the extensions they list (install or
 * remove), and a search through the installed extensions with its results. On a TV the key
 * handler's Enter hands the focused row over [enterTrigger].
 */
@Composable
internal fun PluginsSection(
    state: PluginUiState,
    viewModel: PluginViewModel,
    rowFocused: (Int) -> Boolean,
    onRow: (Int) -> Unit,
    enterTrigger: MutableIntState,
    input: (Int, List<Int>, List<String>, (List<String>) -> Unit) -> Unit,
) {
    // Installed extensions by internal name, used for the install-or-remove choice and the value
    // labels.
    val installed = state.installedPlugins.map { it.internalName }.toSet()
    // Example: 2 repositories and 3 extensions give row 0 add, rows 1–2 repositories, rows 3–5
    // extensions and row 6 search; pluginRowCount is then 7.
    val searchRow = 1 + state.repositories.size + state.availablePlugins.size
    // plugin is looked up for every row. For row 4 in that example it is index 4 - 1 - 2 = 1. For
    // the add, repository and search rows the index is negative or past the end, so plugin is
    // null. The when then tests row 0, the repository rows, the extensions and search, in that
    // order, and any other row does nothing.
    val press: (Int) -> Unit = { row ->
        val plugin = state.availablePlugins.getOrNull(row - 1 - state.repositories.size)
        when {
            row == 0 -> input(R.string.settings_plugins_add_repository, listOf(R.string.settings_plugins_repository_url), listOf("")) {
                viewModel.addRepository(it[0])
            }
            row <= state.repositories.size -> viewModel.removeRepository(state.repositories[row - 1].url)
            // An installed extension is removed. Otherwise it installs only while no other install
            // runs, so presses during an install are dropped.
            plugin != null -> if (plugin.internalName in installed) viewModel.uninstallPlugin(plugin.internalName)
                else if (state.installingPlugin == null) viewModel.installPlugin(plugin)
            row == searchRow -> input(R.string.settings_plugins_search, listOf(R.string.settings_plugins_search), listOf("")) {
                viewModel.search(it[0])
            }
        }
    }
    // The effect is keyed on the trigger's value, and a row number of 0 or more is consumed once.
    // Resetting to -1 first is what lets Enter on the same row fire again, since writing an
    // unchanged value would not restart the effect. The reset itself restarts the effect, which
    // then stops at the -1 check.
    LaunchedEffect(enterTrigger.intValue) {
        val row = enterTrigger.intValue
        if (row >= 0) {
            enterTrigger.intValue = -1
            press(row)
        }
    }
    @Composable
    fun PluginRow(row: Int, title: String, value: String?) {
        // lit comes from the caller's focus check, so the key handler and taps share one focused
        // row.
        val lit = rowFocused(row)
        Row(
            Modifier.fillMaxWidth()
                .background(if (lit) Color.White.copy(alpha = 0.14f) else Color.Transparent, RoundedCornerShape(10.dp))
                .clickable { onRow(row); press(row) }
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(title, Modifier.weight(1f), style = ZenvariaTypography.body, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The value sits at the right on one line; rows without a value show only the title.
            if (value != null) Text(value, color = TextSecondary, fontSize = 14.sp, maxLines = 1)
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The add row shows an ellipsis while the plugin state is loading.
        PluginRow(0, stringResource(R.string.settings_plugins_add_repository), if (state.isLoading) "…" else null)
        state.repositories.forEachIndexed { i, repo ->
            PluginRow(1 + i, repo.name, stringResource(R.string.settings_plugins_remove))
        }
        state.availablePlugins.forEachIndexed { i, plugin ->
            val value = when (plugin.internalName) {
                // An extension being installed shows 'installing' first, even if it is also listed
                // as installed.
                state.installingPlugin -> stringResource(R.string.settings_plugins_installing)
                in installed -> stringResource(R.string.settings_plugins_installed)
                else -> stringResource(R.string.settings_plugins_install)
            }
            PluginRow(1 + state.repositories.size + i, plugin.name, value)
        }
        // The search row shows the loaded provider names. An empty list joins to an empty string,
        // so no value shows.
        PluginRow(searchRow, stringResource(R.string.settings_plugins_search), state.loadedProviders.joinToString().ifBlank { null })
        // Results are plain text under the search row, not numbered rows, so the key handler
        // cannot focus them.
        state.searchResults.forEach { result ->
            Text("${result.name} · ${result.apiName}", color = TextSecondary, fontSize = 14.sp, modifier = Modifier.padding(start = 14.dp))
        }
        // The current error, if any, shows last in a red tint.
        state.error?.let { Text(it, color = Color(0xFFE57373), fontSize = 13.sp, modifier = Modifier.padding(start = 14.dp)) }
    }
}
