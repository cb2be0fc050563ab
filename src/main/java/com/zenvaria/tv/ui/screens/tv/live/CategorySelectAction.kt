/*
 * Wraps one category so a click passes only its id to onSelect.
 */
package com.zenvaria.tv.ui.screens.tv.live

/** Selects [cat] through [onSelect]. */
internal class CategorySelectAction(
    val onSelect: (String) -> Unit,
    val cat: LiveCategory,
) : () -> Unit {
    override fun invoke() { onSelect(cat.id) }
}
