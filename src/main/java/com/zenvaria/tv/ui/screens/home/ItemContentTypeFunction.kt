/*
 * Gives each category row index one of two content-type strings, depending on whether
 * netflixRowIsSpecial flags it.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

private class ItemContentTypeFunction(
    private val items: List<Category>,
    private val isSpecialItem: (MediaItem) -> Boolean,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        if (netflixRowIsSpecial(items[index], isSpecialItem)) "netflix_special_row" else "netflix_row"
}
