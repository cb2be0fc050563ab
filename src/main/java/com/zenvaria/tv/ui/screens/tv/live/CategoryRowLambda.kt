package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/** Item content of the category list for the adult category rows, shown with a lock icon. */
class CategoryRowLambda(
    val items: List<*>,
    val selectedId: String,
    val selectedCategoryFocusRequester: FocusRequester,
    val firstCategoryFocusRequester: FocusRequester,
    val categoryFocusRequesters: Map<String, FocusRequester>,
    val contentVisible: Boolean,
    val onSelect: (String) -> Unit,
    val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    val lastFocusedCategoryKey: MutableState<String>,
    val categoryHasHadFocus: MutableState<Boolean>,
) : kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        c: Composer,
        changed: Int,
    ) {
        val catAny = items[index]
        // Throws ClassCastException if items holds anything other than a LiveCategory.
        val cat = catAny as LiveCategory
        // Row key of an adult category, made unique by the row index.
        val key = "adult:${cat.id}:$index"
        // isTop is false for every adult row; the index-suffixed key tells apart rows sharing an
        // id.
        val itemFocusRequester = rememberCategoryRequester(
            key = key,
            catId = cat.id,
            selectedId = selectedId,
            isTop = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters,
            composer = c,
            changed = 1797120,
        )
        // selected compares ids only, so every row with the selected id is shown selected.
        SidebarRow(
            label = liveCategoryLabel(cat.label, c, 0),
            count = cat.count,
            icon = Icons.Filled.Lock,
            selected = selectedId == cat.id,
            contentVisible = contentVisible,
            onClick = { onSelect(cat.id) },
            focusRequester = itemFocusRequester,
            onFocus = {
                updateLastFocusedCategoryKey(lastFocusedCategoryKey, key)
                onCategoryFocused(onTopBoundaryFocusChanged, categoryHasHadFocus)
            },
            composer = c,
            changed = 0,
            changed1 = 0,
        )
    }
}
