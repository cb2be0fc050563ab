/*
 * Builds one category row for the non-focus layout from a lazy list index, passing its title, a
 * hidden flag and a toggle action to MobileStalkerCatalogRow.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.api.StalkerApi

class StalkerCatalogItem(
    private val items: List<Any?>,
    private val hiddenForPortal: HashSet<String>,
    private val categories: List<Any?>,
    private val onToggleCategory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val category = items[index] as StalkerApi.StalkerCategory
        val inSearch = category.id !in hiddenForPortal
        val onToggle = remember(onToggleCategory, category) {
            StalkerCategoryToggleAction(onToggleCategory, category)
        }
        // The second argument is the inverse of inSearch, and the third is true for every row
        // except the one at the last index of categories.
        MobileStalkerCatalogRow(
            category.title,
            !inSearch,
            index < categories.lastIndex,
            onToggle,
        )
    }
}
