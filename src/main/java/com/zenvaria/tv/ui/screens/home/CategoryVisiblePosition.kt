/*
 * Passes a category id and its first visible index to a callback.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

private fun categoryVisiblePosition(
    firstVisibleIndex: Int,
    category: Category,
    onCategoryVisiblePosition: (String, Int) -> Unit
) {
    // Negative indices are dropped and never reported.
    if (firstVisibleIndex >= 0) {
        onCategoryVisiblePosition(category.id, firstVisibleIndex)
    }
}
