/*
 * Wraps onToggleCategory as a no-argument callback that passes the captured category's id, used
 * for the focusable row's chip.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

internal class StalkerCategoryToggleAction3(
    private val onToggleCategory: (String) -> Unit,
    private val category: StalkerApi.StalkerCategory,
) : () -> Unit {
    override fun invoke(): Unit {
        return onToggleCategory(category.id)
    }
}
