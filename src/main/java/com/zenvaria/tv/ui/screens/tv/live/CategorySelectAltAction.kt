package com.zenvaria.tv.ui.screens.tv.live

/** Same as CategorySelectAction, for another group of category rows. */
internal class CategorySelectAltAction(
    val onSelect: (String) -> Unit,
    val cat: LiveCategory,
) : () -> Unit {
    /**
     * Passes the category id rather than the label, so selection follows the id.
     */
    override fun invoke() { onSelect(cat.id) }
}
