package com.zenvaria.tv.ui.screens.tv.live

/**
 * `onClick` action of a nested category row below a child row: passes
 * the grandchild's id to `onSelect`.
 */
internal class CategorySidebarGrandchildSelectAction(
    private val onSelect: (String) -> Unit,
    private val grandchild: LiveCategory,
) : Function0<Unit> {
    override fun invoke() {
        // Passes the id only and changes no expansion state.
        onSelect(grandchild.id)
    }
}
