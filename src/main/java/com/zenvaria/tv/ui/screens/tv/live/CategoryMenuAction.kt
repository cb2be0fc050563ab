/*
 * No-argument callback holding one category and the shared menu state, passing them to
 * openCategoryMenu on each call.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** Opens the category menu for [cat]. */
internal class CategoryMenuAction(
    val cat: LiveCategory,
    val lockedGroupKeys: Set<String>,
    val menuSelectArmed: androidx.compose.runtime.MutableState<Boolean>,
    val activeMenu: androidx.compose.runtime.MutableState<CategoryMenuState?>,
) : () -> Unit {
    override fun invoke() {
        // The trailing false is a fixed literal on every call.
        openCategoryMenu(lockedGroupKeys, menuSelectArmed, activeMenu, cat, false)
    }
}
