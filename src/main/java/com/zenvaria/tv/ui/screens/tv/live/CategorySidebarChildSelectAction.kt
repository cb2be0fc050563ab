package com.zenvaria.tv.ui.screens.tv.live

/**
 * `onClick` action of a child category row under a top-level row: passes
 * the child's id to `onSelect`.
 */
internal class CategorySidebarChildSelectAction(
    private val onSelect: (String) -> Unit,
    private val child: LiveCategory,
) : Function0<Unit> {
    override fun invoke() {
        // Passes the id only and changes no expansion state.
        onSelect(child.id)
    }
}
