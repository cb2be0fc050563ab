/*
 * Applies each emission of home profile preferences: it pushes the content language into the media
 * repository, copies display and trailer settings into UI state, then runs at most one follow-up
 * action. Language and IPTV-favorites visibility changes are measured against the view model's
 * last observed values, which start null, so the first emission never counts as a change.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeProfilePreferencesCollector(private val viewModel: HomeViewModel) : FlowCollector<HomeProfilePreferences> {
    override suspend fun emit(preferences: HomeProfilePreferences) {
        val currentState = viewModel._uiState.value
        // True only for an off-to-on switch, compared against state before the copy below.
        val trailerAutoPlayEnabled = !currentState.trailerAutoPlay && preferences.trailerAutoPlay
        viewModel.mediaRepository.contentLanguage = preferences.contentLanguage
        // The language is read back from the repository, so the comparison uses the value it holds
        // after assignment.
        val repositoryLanguage = viewModel.mediaRepository.contentLanguage
        val languageChanged = viewModel.observedContentLanguage != null && viewModel.observedContentLanguage != repositoryLanguage
        viewModel.observedContentLanguage = repositoryLanguage
        val iptvFavoritesVisibilityChanged = viewModel.observedIptvFavoritesOnHome != null && viewModel.observedIptvFavoritesOnHome != preferences.iptvFavoritesOnHome
        viewModel.observedIptvFavoritesOnHome = preferences.iptvFavoritesOnHome
        viewModel._uiState.value = currentState.copy(
            trailerAutoPlay = preferences.trailerAutoPlay,
            trailerSoundEnabled = preferences.trailerSoundEnabled,
            trailerDelaySeconds = preferences.trailerDelaySeconds,
            trailerInCards = preferences.trailerInCards,
            netflixStyleHome = preferences.netflixHomeStyle,
            showBudget = preferences.showBudget,
            clockFormat = preferences.clockFormat,
            smoothScrolling = preferences.smoothScrolling,
        )
        // Disabling autoplay cancels any running hero trailer job and clears its request key and
        // URL.
        if (!preferences.trailerAutoPlay) {
            viewModel.heroTrailerJob?.cancel()
            viewModel.heroTrailerRequestKey = null
            viewModel._uiState.value = viewModel._uiState.value.copy(
                heroTrailerUrl = null,
            )
        }
        // A language change flushes the language caches before reloading, and a visibility change
        // only reloads. Otherwise, a fresh autoplay enable just hydrates the current hero.
        if (languageChanged) {
            viewModel.invalidateContentLanguageCaches()
            viewModel.loadHomeData()
        } else if (iptvFavoritesVisibilityChanged) {
            viewModel.loadHomeData()
        } else if (trailerAutoPlayEnabled) {
            viewModel._uiState.value.heroItem?.let(viewModel::hydrateHeroDetailsIfNeeded)
        }
    }
}
