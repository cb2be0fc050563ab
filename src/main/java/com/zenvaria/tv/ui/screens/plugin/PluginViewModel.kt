/*
 * Holds the plugin settings screen's state in one StateFlow and updates it from coroutines in
 * viewModelScope. On creation it loads the installed extension files not yet loaded, then fetches
 * every saved repository. Later calls add or remove repositories, install or uninstall extensions,
 * and search the loaded ones. Every update copies the current state and changes only its own
 * fields. Errors travel as the single error string, and a load error from startup is carried into
 * the first repository refresh through loadError.
 */
package com.zenvaria.tv.ui.screens.plugin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lagradost.cloudstream3.SearchResponse
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner
import com.zenvaria.tv.core.plugin.cloudstream.ExternalPlugin
import com.zenvaria.tv.data.local.InstalledPluginEntry
import com.zenvaria.tv.data.local.PluginDataStore
import com.zenvaria.tv.data.local.PluginRepositoryEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * The snapshot the screen draws. isLoading is shared by repository loading and searches, and
 * installingPlugin names the extension being installed, or is null.
 */
data class PluginUiState(
    val repositories: List<PluginRepositoryEntry> = emptyList(),
    val availablePlugins: List<ExternalPlugin> = emptyList(),
    val installedPlugins: List<InstalledPluginEntry> = emptyList(),
    val loadedProviders: List<String> = emptyList(),
    val searchResults: List<SearchResponse> = emptyList(),
    val isLoading: Boolean = false,
    val installingPlugin: String? = null,
    val error: String? = null
)

/**
 * The plugins section of the settings: extension repositories added by URL, the extensions they
 * list, installing/removing one, and a search through the installed ones.
 */
class PluginViewModel(
    private val pluginDataStore: PluginDataStore,
    private val loader: ExternalExtensionLoader,
    private val runner: ExternalExtensionRunner
) : ViewModel() {
    private val _uiState = MutableStateFlow(PluginUiState())
    val uiState: StateFlow<PluginUiState> = _uiState.asStateFlow()
    /**
     * Kept so that a new search can cancel the one still running.
     */
    private var searchJob: Job? = null
    /**
     * A startup load error waiting to be shown; refreshRepositories shows it when no repository
     * fails, then clears it.
     */
    private var loadError: String? = null

    init {
        viewModelScope.launch {
            // Installed extensions are loaded once; a file that fails is reported and left out.
            val installed = pluginDataStore.getInstalled()
            // Files already backing a loaded provider are skipped, so creating this ViewModel
            // again does not load them twice.
            val loaded = loader.providers.value.mapNotNull { it.sourcePlugin }.toSet()
            installed.filter { it.filePath !in loaded }.forEach { entry ->
                runCatching { loader.load(File(entry.filePath)) }
                    .onFailure {
                        // Each failure overwrites the one before, so only the last failing file is
                        // named.
                        loadError = "${entry.name}: ${it.message}"
                        _uiState.value = _uiState.value.copy(error = loadError)
                    }
            }
            // installedPlugins lists every stored entry, including ones whose file failed to load.
            _uiState.value = _uiState.value.copy(installedPlugins = installed, loadedProviders = loader.providerNames)
            refreshRepositories()
        }
    }

    fun refreshRepositories() {
        viewModelScope.launch {
            val repositories = pluginDataStore.getRepositories()
            // Shows the saved list and the loading state at once, before any network fetch.
            _uiState.value = _uiState.value.copy(repositories = repositories, isLoading = true, error = loadError)
            val plugins = mutableListOf<ExternalPlugin>()
            var error: String? = null
            // Repositories are fetched one after another; a failure skips that repository's
            // extensions, and when several fail only the last one's message survives.
            repositories.forEach { repo ->
                runCatching { loader.fetchRepository(repo.url).second }
                    .onSuccess { plugins += it }
                    .onFailure { error = "${repo.name}: ${it.message}" }
            }
            // A repository error takes precedence over the startup error, and the startup error is
            // dropped either way, so it is shown at most once.
            _uiState.value = _uiState.value.copy(availablePlugins = plugins, isLoading = false, error = error ?: loadError)
            loadError = null
        }
    }

    /** Adds the repository at [url] once it answers as one, then lists its extensions. */
    fun addRepository(url: String) {
        // A blank URL is ignored without touching the state.
        val trimmed = url.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // The repository is saved only after it answers, under the name it reports;
            // refreshRepositories then fetches it again with the others and ends the loading
            // state.
            runCatching { loader.fetchRepository(trimmed) }
                .onSuccess { (repository, _) ->
                    pluginDataStore.saveRepository(PluginRepositoryEntry(trimmed, repository.name))
                    refreshRepositories()
                }
                .onFailure { _uiState.value = _uiState.value.copy(isLoading = false, error = it.message) }
        }
    }

    fun removeRepository(url: String) {
        viewModelScope.launch {
            pluginDataStore.removeRepository(url)
            // Refreshing afterwards drops the removed repository's extensions from
            // availablePlugins.
            refreshRepositories()
        }
    }

    fun installPlugin(plugin: ExternalPlugin) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(installingPlugin = plugin.internalName, error = null)
            // Download, load and record run in order, and a failure at any step skips the rest, so
            // an extension is recorded as installed only after its file has loaded.
            runCatching {
                val file = loader.download(plugin, pluginDataStore.pluginDirectory())
                loader.load(file)
                pluginDataStore.saveInstalled(plugin, file)
            }.onFailure { _uiState.value = _uiState.value.copy(error = "${plugin.name}: ${it.message}") }
            // Runs after success and failure alike, clearing the install marker and reading the
            // stored list and provider names again.
            _uiState.value = _uiState.value.copy(
                installingPlugin = null,
                installedPlugins = pluginDataStore.getInstalled(),
                loadedProviders = loader.providerNames
            )
        }
    }

    fun uninstallPlugin(internalName: String) {
        viewModelScope.launch {
            // An unknown name removes nothing, but the state is still refreshed. The provider is
            // unloaded before its file is deleted and its record removed.
            pluginDataStore.getInstalled().firstOrNull { it.internalName == internalName }?.let { entry ->
                val file = File(entry.filePath)
                loader.unload(file)
                file.delete()
                pluginDataStore.removeInstalled(internalName)
            }
            _uiState.value = _uiState.value.copy(
                installedPlugins = pluginDataStore.getInstalled(),
                loadedProviders = loader.providerNames
            )
        }
    }

    fun search(query: String) {
        // Cancelling the previous search keeps a slower, older query from overwriting newer
        // results.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val results = runner.search(query)
            _uiState.value = _uiState.value.copy(searchResults = results, isLoading = false)
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
