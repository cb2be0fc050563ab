/*
 * Builds the lazy key for an episode ratings rail index by passing the index and its episode to
 * key.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

private class EpisodeRatingsRailKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
