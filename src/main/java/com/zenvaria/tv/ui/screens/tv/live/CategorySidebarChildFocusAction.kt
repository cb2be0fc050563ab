package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/**
 * `onFocus` action of a child category row under a top-level row:
 * remembers the child's key as the last focused category key and runs
 * `onCategoryFocused`.
 */
internal class CategorySidebarChildFocusAction(
    private val childKey: String,
    private val lastFocusedCategoryKeyDelegate: MutableState<String?>,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val categoryHasHadFocusDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Overwrites any earlier key, so only the most recently focused row is kept.
        lastFocusedCategoryKeyDelegate.value = childKey
        // This is the same call every sidebar row's focus action makes.
        onCategoryFocused(
            onTopBoundaryFocusChanged = onTopBoundaryFocusChanged,
            categoryHasHadFocusDelegate = categoryHasHadFocusDelegate,
        )
    }
}
