/*
 * Draws one media card for a lazy-row index in the collection rail. The focus flag needs three
 * conditions: the section is COLLECTION, the index equals collectionIndex, and
 * collectionFixedFocus is false. Each remembered click handler reads the State when clicked, so
 * the newest callback gets the index.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.tv.foundation.lazy.list.TvLazyListItemScope
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.focus.FocusSection

class CollectionRailItemContent(
    private val items: List<MediaItem>,
    private val usePosterCards: Boolean,
    private val focusSectionForUi: FocusSection,
    private val collectionIndex: Int,
    private val collectionFixedFocus: Boolean,
    private val currentOnCollectionClick: State<((Int) -> Unit)>
) {
    @Composable
    operator fun invoke(
        scope: TvLazyListItemScope,
        index: Int
    ) {
        val item = items[index]
        // The click handler is kept across recompositions for the same index
        val onClick = remember(index) { OnClickForCollection(currentOnCollectionClick, index) }
        // With collectionIndex 2 and collectionFixedFocus true, no card is flagged focused, not
        // even index 2.
        SimilarMediaCard(
            item,
            null,
            usePosterCards,
            focusSectionForUi == FocusSection.COLLECTION && index == collectionIndex && !collectionFixedFocus,
            onClick
        )
    }
}
