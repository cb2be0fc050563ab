package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

/**
 * `onClick` action of a top-level category row.
 *
 * For the "all" group it toggles `expandedAll` and passes the category's
 * id to `onSelectKeepOpen`; for any other row it passes the id to
 * `onSelect`.
 */
internal class CategorySidebarAllGroupAction(
    private val isAllGroup: Boolean,
    private val onSelectKeepOpen: (String) -> Unit,
    private val cat: LiveCategory,
    private val onSelect: (String) -> Unit,
    private val expandedAllDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        if (isAllGroup) {
            // Toggles on every click, so a second click collapses but still passes the id to
            // onSelectKeepOpen.
            expandedAllDelegate.value = !expandedAllDelegate.value
            onSelectKeepOpen(cat.id)
        } else {
            // Rows that are not the "all" group never change expandedAll.
            onSelect(cat.id)
        }
    }
}
