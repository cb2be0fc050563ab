/*
 * Holds one category, the locked keys and the shared menu state, and forwards them unchanged to
 * openCategoryMenu whenever invoked.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** Same as CategoryMenuAction, for another group of category rows. */
internal class CategoryMenuAltAction(
    val cat: LiveCategory,
    val lockedGroupKeys: Set<String>,
    val menuSelectArmed: androidx.compose.runtime.MutableState<Boolean>,
    val activeMenu: androidx.compose.runtime.MutableState<CategoryMenuState?>,
) : () -> Unit {
    override fun invoke() {
        // Argument order and the final false match CategoryMenuAction.
        openCategoryMenu(lockedGroupKeys, menuSelectArmed, activeMenu, cat, false)
    }
}
