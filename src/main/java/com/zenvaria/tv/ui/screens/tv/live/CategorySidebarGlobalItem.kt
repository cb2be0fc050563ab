/*
 * Renders one row of the global category list for a given lazy-list index. The category at that
 * index becomes a SidebarRow, and its focus requester comes from rememberCategoryRequester under a
 * "global:" row key. The shared MutableState holders are handed as holders, not values, to the
 * click, focus and long-click action objects, so every row built from one instance passes the same
 * state to its actions.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

internal class CategorySidebarGlobalItem(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lockedGroupKeys: Set<String>,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val menuSelectArmed: MutableState<Boolean>,
    private val activeMenu: MutableState<CategoryMenuState?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // The "global:" prefix keeps this key apart from a top-section row for the same id, e.g.
        // id "news" gives "global:news" rather than "top:news".
        val rowKey = "global:${category.id}"
        // isFirst is always false here, so no global row is passed in as the first category.
        val focusRequester = rememberCategoryRequester(
            rowKey = rowKey,
            categoryId = category.id,
            selectedId = selectedId,
            isFirst = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters
        )
        // active is an exact id comparison, and locked is decided from lockedGroupKeys for this
        // category.
        SidebarRow(
            label = liveCategoryLabel(category.label),
            count = category.count,
            icon = category.iconFor(),
            active = selectedId == category.id,
            contentVisible = contentVisible,
            locked = isCategoryLocked(lockedGroupKeys, category),
            onClick = remember(onSelect, category) { CategorySelectAction(onSelect, category) },
            onTopBoundaryFocusChanged = remember(rowKey, onTopBoundaryFocusChanged) {
                // Keyed only on rowKey and the callback, so changes in the shared states do not
                // rebuild this action.
                CategoryFocusAction(rowKey, lastFocusedCategoryKey, onTopBoundaryFocusChanged, categoryHasHadFocus)
            },
            onLongClick = remember(lockedGroupKeys, category) {
                // A new lockedGroupKeys set or category builds a new menu action carrying it.
                CategoryMenuAction(category, lockedGroupKeys, menuSelectArmed, activeMenu)
            },
            focusRequester = focusRequester
        )
    }
}
