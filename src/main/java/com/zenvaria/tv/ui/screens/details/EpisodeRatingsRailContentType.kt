/*
 * Supplies the content type for each episode ratings rail index; it reads the item, then returns
 * null.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

private class EpisodeRatingsRailContentType(
    private val items: List<Episode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
