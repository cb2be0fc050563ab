package com.zenvaria.tv.ui.screens.tv.live

/** Stores [catKey] as the last focused category key and reports the category focus. */
internal class CategoryFocusAction(
    val catKey: String,
    val lastFocusedCategoryKey: androidx.compose.runtime.MutableState<String?>,
    val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    val categoryHasHadFocus: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Stores catKey, which callers may build differently from the category id, before
        // reporting the focus.
        updateLastFocusedCategoryKey(lastFocusedCategoryKey, catKey)
        onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocus)
    }
}
