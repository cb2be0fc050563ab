/*
 * Wraps onToggleCategory as a no-argument callback that passes the captured category's id, so it
 * can be remembered.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

internal class StalkerCategoryToggleAction(
    private val onToggleCategory: (String) -> Unit,
    private val category: StalkerApi.StalkerCategory,
) : () -> Unit {
    override fun invoke(): Unit {
        return onToggleCategory(category.id)
    }
}
