/*
 * Gives every similar-title row the content type "similar"; indexing first makes an out-of-range
 * index throw.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

internal class SimilarContentType(
    private val items: List<MediaItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return "similar"
    }
}
