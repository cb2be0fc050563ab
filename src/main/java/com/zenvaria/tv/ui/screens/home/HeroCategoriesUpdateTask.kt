/*
 * Shows cached categories and a cached hero as a placeholder until real base categories have
 * loaded. A continue-watching row already in state stays first, and any cached copy of that row is
 * dropped. A hero already on screen takes priority over the cached one, with its logo taken from
 * state or else from the logo cache.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class HeroCategoriesUpdateTask(
    private val viewModel: HomeViewModel,
    private val cachedCategories: List<Category>,
    private val cachedHero: MediaItem?,
    private val cachedHeroLogo: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only apply cached data if real data hasn't arrived yet.
        if (viewModel.hasRealBaseCategories()) return
        val cwRow = viewModel._uiState.value.categories
            .firstOrNull { it.id == "continue_watching" }
        val finalCategories = if (cwRow != null) {
            listOf(cwRow) + cachedCategories.filter { it.id != "continue_watching" }
        } else {
            cachedCategories
        }
        val currentHero = viewModel._uiState.value.heroItem
        val resolvedHero = currentHero ?: cachedHero
        // The logo cache key joins media type and id, so type movie with id 42 looks up movie_42.
        val resolvedLogo = if (currentHero != null) {
            viewModel._uiState.value.heroLogoUrl
                ?: viewModel.getCachedLogo("${currentHero.mediaType}_${currentHero.id}")
        } else {
            cachedHeroLogo
        }
        viewModel._uiState.value = viewModel._uiState.value.copy(
            isLoading = false,
            isRefreshing = false,
            categories = finalCategories,
            error = null,
            heroItem = resolvedHero,
            heroLogoUrl = resolvedLogo,
        )
    }
}
