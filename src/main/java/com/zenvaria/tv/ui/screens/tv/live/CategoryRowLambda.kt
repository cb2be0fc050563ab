/*
 * Renders one row of a lazy category list from an index: the item is cast to LiveCategory, given a
 * row key, paired with a focus requester and drawn as a locked sidebar row. Click and focus events
 * go to callback objects built for each row, which carry the category or key along with the shared
 * focus state.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/** Item content of the category list for the adult category rows, shown with a lock icon. */
class CategoryRowLambda(
    val items: List<*>,
    val selectedId: String,
    val selectedCategoryFocusRequester: FocusRequester,
    val firstCategoryFocusRequester: FocusRequester,
    val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    val contentVisible: Boolean,
    val onSelect: (String) -> Unit,
    val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    val lastFocusedCategoryKey: MutableState<String?>,
    val categoryHasHadFocus: MutableState<Boolean>,
) {
    /**
     * The list calls this with the item scope and the row index.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items.
        val catAny = items[index]
        // Throws ClassCastException if the item is not a LiveCategory.
        val cat = catAny as LiveCategory
        // Row key of an adult category, made unique by the row index.
        val key = "adult:${cat.id}:$index"
        // isFirst is always false for these rows, and the same row key is later given to the focus
        // callback.
        val itemFocusRequester = rememberCategoryRequester(
            rowKey = key,
            categoryId = cat.id,
            selectedId = selectedId,
            isFirst = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters,
        )
        // active is true only for the selected category, e.g. selectedId "42" marks just the row
        // whose cat.id is "42".
        SidebarRow(
            label = liveCategoryLabel(cat.label),
            count = cat.count,
            icon = Icons.Filled.Lock,
            active = selectedId == cat.id,
            contentVisible = contentVisible,
            onClick = CategorySidebarAdultSelectAction(onSelect, cat),
            focusRequester = itemFocusRequester,
            onTopBoundaryFocusChanged = CategorySidebarAdultFocusAction(key, lastFocusedCategoryKey, onTopBoundaryFocusChanged, categoryHasHadFocus),
        )
    }
}
