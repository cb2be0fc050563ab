/*
 * Renders one collection row by taking the item at the given index and showing it as a media card.
 * The poster flag is passed through, the card is never selected, and a click passes the index to
 * the callback.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.MediaItem

internal class CollectionItemContent(
    private val items: List<MediaItem>,
    private val usePosterCards: Boolean,
    private val onCollectionClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        SimilarMediaCard(
            item = item,
            logoUrl = null,
            usePoster = usePosterCards,
            isSelected = false,
            onClick = { onCollectionClick(index) }
        )
    }
}
