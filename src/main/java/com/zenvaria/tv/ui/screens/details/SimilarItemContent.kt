/*
 * Renders one similar-title row by taking the item at the given index and showing it as a media
 * card. Its logo URL is looked up in the map under a key built from the media type and id. The
 * card is never selected, and a click passes the index to the callback.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.MediaItem

internal class SimilarItemContent(
    private val items: List<MediaItem>,
    private val similarLogoUrls: Map<String, String>,
    private val usePosterCards: Boolean,
    private val onSimilarClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Logo lookup key: "<mediaType>_<id>"
        val key = (item.mediaType.toString() + "_") + item.id
        SimilarMediaCard(
            item = item,
            logoUrl = similarLogoUrls.get(key),
            usePoster = usePosterCards,
            isSelected = false,
            onClick = { onSimilarClick(index) }
        )
    }
}
