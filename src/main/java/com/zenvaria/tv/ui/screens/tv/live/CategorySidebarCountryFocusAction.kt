package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/**
 * `onFocus` action of a country row: remembers the row's key as the last
 * focused category key and runs `onCategoryFocused`.
 */
internal class CategorySidebarCountryFocusAction(
    private val countryKey: String,
    private val lastFocusedCategoryKeyDelegate: MutableState<String?>,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val categoryHasHadFocusDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Overwrites any earlier key, so only the most recently focused row is kept.
        lastFocusedCategoryKeyDelegate.value = countryKey
        // This is the same call every sidebar row's focus action makes.
        onCategoryFocused(
            onTopBoundaryFocusChanged = onTopBoundaryFocusChanged,
            categoryHasHadFocusDelegate = categoryHasHadFocusDelegate,
        )
    }
}
