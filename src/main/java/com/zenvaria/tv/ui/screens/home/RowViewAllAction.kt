/*
 * Binds a view-all callback to one category and passes its id when invoked.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

private class RowViewAllAction(
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() {
        onViewAllCategory(category.id)
    }
}
