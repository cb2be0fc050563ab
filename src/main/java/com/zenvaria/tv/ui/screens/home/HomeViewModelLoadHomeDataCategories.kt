package com.zenvaria.tv.ui.screens.home

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Body of the `categories` coroutine of loadHomeData: merges repository, MDBList and custom
 * catalog rows into the ordered list of home categories.
 */
internal suspend fun HomeViewModel.loadHomeDataCategories(scope: CoroutineScope, savedCatalogs: List<CatalogConfig>, loadedFreshCatalogRows: FreshCatalogRows, cachedContinueWatching: List<ContinueWatchingItem>, currentBaseCategories: List<Category>, requestId: Long, favoriteTvOutcome: HomeViewModel.FavoriteTvOutcome): List<Category> {
    // Separate custom catalog rows from the home rows.
    val customCatalogConfigs = savedCatalogs.filter { isCustomCatalogConfig(it) }

    // Start custom catalog fetches now and await them at the merge point below,
    // so custom rows land in the same result as the home rows.
    val customCatalogConcurrency = if (isLowRamDevice) 1 else 2
    // All custom fetches share one limiter, so at most one runs at a time on low-RAM devices and
    // two otherwise.
    val customCatalogLimiter = JobLimiter(customCatalogConcurrency)
    val customCatalogJobs = customCatalogConfigs.map { config ->
        scope.async {
            customCategoryJob(customCatalogLimiter, config, requestId)
        }
    }

    // A failing home-category fetch is treated as no rows, so the fallback further down can still
    // fill the screen.
    val loadedHomeCategories =
        try { mediaRepository.getHomeCategories() } catch (_: Throwable) { emptyList() }
    loadedFreshCatalogRows.hasRealItems = loadedHomeCategories.any { hasRealItems(it) }

    val categoriesMap = LinkedHashMap<String, Category>()
    currentBaseCategories.forEach { categoriesMap[it.id] = it }
    // Later writes win on the same id: fresh home rows replace current ones, and the sports and
    // Favorite TV rows written next replace both.
    loadedHomeCategories.forEach { categoriesMap[it.id] = it }
    // Re-seed sports home rows so they are merged back into the rebuilt map.
    _sportsHomeRows.value.forEach { categoriesMap[it.id] = it }
    // Outcome-aware Favorite TV seeding.
    when (favoriteTvOutcome) {
        is HomeViewModel.FavoriteTvOutcome.Available -> categoriesMap["favorite_tv"] = favoriteTvOutcome.category
        // An Empty outcome drops any stale Favorite TV row carried over from the current
        // categories; Unavailable keeps whatever was already there.
        HomeViewModel.FavoriteTvOutcome.Empty -> categoriesMap.remove("favorite_tv")
        HomeViewModel.FavoriteTvOutcome.Unavailable -> Unit
    }
    // Preinstalled rows without a source URL, excluding collection rails and tiles.
    val predefinedCatals = savedCatalogs.filter { it.isPreinstalled && it.sourceUrl.isNullOrBlank() && !isCollectionRailConfig(it) && !isCollectionTileConfig(it) }

    val predefinedHeroCategories = predefinedCatals.mapNotNull { config ->
        val category = categoriesMap[config.id] ?: return@mapNotNull null
        // A non-blank configured title overrides the title the row was loaded with.
        if (config.title.isNotBlank() && config.title != category.title) {
            category.copy(title = config.title)
        } else {
            category
        }
    }

    if (predefinedHeroCategories.isNotEmpty()) {
        // Initial paint with the predefined rows, led by Continue Watching when available.
        val heroSeedCategories = mutableListOf<Category>().apply {
            addAll(predefinedHeroCategories)
        }
        // Reuse the current Continue Watching row only if it has items and none are placeholders.
        val earlyContinueWatching = _uiState.value.categories
            .firstOrNull {
                // A row with any placeholder item is not reused; the cached list is used instead
                // when it has items.
                it.id == "continue_watching" &&
                    it.items.isNotEmpty() &&
                    it.items.all { item -> !item.isPlaceholder }
            }
        if (earlyContinueWatching != null) {
            // Index 0 puts Continue Watching ahead of the predefined rows in the first paint.
            heroSeedCategories.add(0, earlyContinueWatching)
        } else if (cachedContinueWatching.isNotEmpty()) {
            heroSeedCategories.add(
                0,
                Category(
                    id = "continue_watching",
                    title = "Continue Watching",
                    items = cachedContinueWatching.map { it.toMediaItem() }
                )
            )
        }
        val earlyFocusedItem = chooseInitialHero(heroSeedCategories)
        // This early paint is only a partial list; the full ordered list is returned at the end.
        withContext(Dispatchers.Main) {
            categoriesStep(requestId, heroSeedCategories, savedCatalogs, earlyFocusedItem)
        }
    }

    val mdblistPreinstalledUrlCatalogs = savedCatalogs.filter { it.isPreinstalled && !it.sourceUrl.isNullOrBlank() && !isCollectionRailConfig(it) && !isCollectionTileConfig(it) }

    // Only the first `initialMdblistCatalogCount` rows are fetched up-front; the remainder is
    // held as placeholders and loaded in the background.
    val mdblistInitialBatch = mdblistPreinstalledUrlCatalogs.take(initialMdblistCatalogCount)
    // Dropping by the batch size leaves exactly the rows not fetched up front; with fewer configs
    // than the initial count, nothing is deferred.
    val mdblistDeferredBatch = mdblistPreinstalledUrlCatalogs.drop(mdblistInitialBatch.size)

    // One Deferred per MDBList.
    val loadedMdblistCategories: List<Category> = mdblistInitialBatch.map { config ->
        scope.async(networkDispatcher) {
            mdblistCategory(config, requestId)
        }
    }.awaitAll().filterNotNull()
    loadedFreshCatalogRows.hasRealItems = loadedFreshCatalogRows.hasRealItems ||
        loadedMdblistCategories.any { hasRealItems(it) }

    // Empty placeholder rows for the deferred MDBLists.
    val mdblistDeferredCategories = mdblistDeferredBatch.map { config ->
        Category(
            id = config.id,
            title = config.title,
            items = emptyList()
        )
    }
    val preinstalledCategoriesMap = (predefinedHeroCategories + loadedMdblistCategories + mdblistDeferredCategories)
        .associateBy { it.id }

    // Load the deferred tail in the background without blocking the merge below.
    if (mdblistDeferredBatch.isNotEmpty()) {
        viewModelScope.launch(networkDispatcher) {
            refreshMdblistRows(mdblistDeferredBatch, requestId)
        }
    }

    // Preinstalled configs with no loaded or placeholder row are skipped here.
    val orderedConfiguredCatalogs = savedCatalogs
        .filter { it.isPreinstalled && !isCollectionRailConfig(it) && !isCollectionTileConfig(it) }
        .mapNotNull { config -> preinstalledCategoriesMap[config.id] }

    // These jobs were started before the home and MDBList fetches, so they ran in parallel with
    // them.
    val loadedCustomCategories = customCatalogJobs.awaitAll().filterNotNull()
    loadedFreshCatalogRows.hasRealItems = loadedFreshCatalogRows.hasRealItems ||
        loadedCustomCategories.any { hasRealItems(it) }

    // Previously loaded non-empty custom rows are the fallback when a fetch returned nothing.
    val previousCustomCategories = currentBaseCategories
        .filter { category ->
            customCatalogConfigs.any { it.id == category.id } && category.items.isNotEmpty()
        }
        .associateBy { it.id }
    val loadedCustomCategoriesById = loadedCustomCategories.associateBy { it.id }

    val mergedCategories = LinkedHashMap<String, Category>()
    orderedConfiguredCatalogs.forEach { mergedCategories[it.id] = it }
    customCatalogConfigs.forEach { config ->
        val category = loadedCustomCategoriesById[config.id]
            ?: previousCustomCategories[config.id]
            ?: return@forEach
        mergedCategories[category.id] = category
    }
    if (orderedConfiguredCatalogs.isEmpty()) {
        val fallbackCategories = if (loadedHomeCategories.isEmpty()) {
            if (currentBaseCategories.isEmpty()) lastResolvedBaseCategories else currentBaseCategories
        } else {
            loadedHomeCategories
        }
        // putIfAbsent keeps custom rows already merged; the fallback applies only when no
        // preinstalled row resolved.
        fallbackCategories.forEach { mergedCategories.putIfAbsent(it.id, it) }
    }

    // The final order follows savedCatalogs, so merged rows with no matching config are left out.
    // Collection catalogs become a row of collection tiles where their run of configs starts.
    val orderedCategories = savedCatalogs.mapIndexedNotNull { index, config ->
        if (isCollectionRailConfig(config) || isCollectionTileConfig(config)) {
            return@mapIndexedNotNull collectionRow(savedCatalogs, index)
        }
        val category = mergedCategories[config.id]
        // Empty rows, including deferred MDBList placeholders, are left out until they load.
        if (category != null && category.items.isNotEmpty()) {
            withTop10CapIfNeeded(category)
        } else {
            null
        }
    }
    return ArrayList(orderedCategories)
}
