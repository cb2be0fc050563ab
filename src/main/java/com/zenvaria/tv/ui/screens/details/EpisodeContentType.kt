/*
 * Gives every episode row the content type "episode"; indexing first makes an out-of-range index
 * throw.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode

internal class EpisodeContentType(
    private val items: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return "episode"
    }
}
