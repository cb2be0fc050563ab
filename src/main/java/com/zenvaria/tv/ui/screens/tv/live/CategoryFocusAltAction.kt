/*
 * Reusable no-argument callback that carries one row's key and the shared focus state, so each
 * call runs the same two helper steps.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** Same as CategoryFocusAction, for another group of category rows. */
internal class CategoryFocusAltAction(
    val catKey: String,
    val lastFocusedCategoryKey: androidx.compose.runtime.MutableState<String?>,
    val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    val categoryHasHadFocus: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The key update always runs before the focus report.
        updateLastFocusedCategoryKey(lastFocusedCategoryKey, catKey)
        onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocus)
    }
}
