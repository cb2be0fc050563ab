package com.zenvaria.tv.ui.screens.tv.live

/**
 * `onClick` action of an adult category row: passes the category's id
 * to `onSelect`.
 */
internal class CategorySidebarAdultSelectAction(
    private val onSelect: (String) -> Unit,
    private val cat: LiveCategory,
) : Function0<Unit> {
    override fun invoke() {
        // Passes the id only and changes no expansion state.
        onSelect(cat.id)
    }
}
