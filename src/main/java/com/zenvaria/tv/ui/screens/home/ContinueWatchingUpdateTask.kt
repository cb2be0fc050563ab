/*
 * Applies a freshly built continue-watching row to the home UI state. If no hero is showing, the
 * row's first item becomes the hero. Its logo is warmed or preloaded, the item is cached, and its
 * details are hydrated, with work deferred while startup is settling. The row then replaces the
 * existing continue-watching row or is put first.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class ContinueWatchingUpdateTask(
    val rawFirstItem: MediaItem?,
    val viewModel: HomeViewModel,
    val heroLogo: String?,
    val cwCategory: Category,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Promote the first continue-watching item to hero while no hero is shown.
        if (rawFirstItem != null && viewModel._uiState.value.heroItem == null) {
            if (heroLogo != null) {
                if (viewModel.isStartupSettling()) {
                    viewModel.scheduleStartupImageWarmup(listOf(heroLogo))
                } else {
                    viewModel.preloadLogoImages(listOf(heroLogo), prefetchMax = 1)
                }
            }
            viewModel.mediaRepository.cacheItem(rawFirstItem)
            viewModel._uiState.value = viewModel._uiState.value.copy(
                heroItem = rawFirstItem,
                heroLogoUrl = heroLogo,
            )
            if (viewModel.isStartupSettling()) {
                viewModel.scheduleStartupHeroHydration(rawFirstItem)
            } else {
                viewModel.hydrateHeroDetailsIfNeeded(rawFirstItem)
            }
        }
        // Remembers the row and when it was applied, using the monotonic clock so wall-clock
        // changes cannot skew the timestamp.
        viewModel.lastContinueWatchingItems = cwCategory.items
        viewModel.lastContinueWatchingUpdateMs = SystemClock.elapsedRealtime()
        // Works on a copy so the current state's list is never mutated; for example, [trending,
        // movies] with no continue-watching row becomes [continue_watching, trending, movies].
        val updatedCategories = ArrayList(viewModel._uiState.value.categories)
        val cwIndex = updatedCategories.indexOfFirst { it.id == "continue_watching" }
        if (cwIndex >= 0) {
            updatedCategories[cwIndex] = cwCategory
        } else {
            updatedCategories.add(0, cwCategory)
        }
        viewModel._uiState.value = viewModel._uiState.value.copy(categories = updatedCategories)
    }
}
