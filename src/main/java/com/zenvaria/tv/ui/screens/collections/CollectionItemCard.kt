/*
 * Renders the media card for one index of the collections grid and wires its focus and clicks back
 * to the screen. Each cell remembers its own FocusRequester and passes it, with the pending focus
 * index, to collectionItemsGridFocusEffect. The card's onFocus comes from
 * collectionItemsGridFocusHandler, which gets the shared focusedRow, revealJob and focusedKey
 * states, the grid state and the scroll scope. Clicks go straight to onItemClick.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.tv.foundation.lazy.grid.TvLazyGridItemScope
import androidx.tv.foundation.lazy.grid.TvLazyGridState
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The MutableState fields are shared with the screen, so the focus handler of every card receives
 * the same state objects.
 */
class CollectionItemCard(private val items: List<MediaItem>, private val cardLogoUrls: Map<String, String>, private val pendingFocusIndex: Int, private val onClearPendingFocus: () -> Unit, private val cardWidth: Dp, private val usePosterCards: Boolean, private val gridColumns: Int, private val isMobile: Boolean, private val focusedRow: MutableState<Int>, private val revealJob: MutableState<Job?>, private val scrollScope: CoroutineScope, private val gridState: TvLazyGridState, private val headerItems: Int, private val focusBleedPx: Float, private val focusedKey: MutableState<Any?>, private val itemKeys: List<Any>, private val onItemFocused: (Int, MediaItem) -> Unit, private val gridItems: List<MediaItem>, private val onNearEnd: () -> Unit, private val onItemClick: (MediaItem) -> Unit) {
    @Composable
    operator fun invoke(itemScope: TvLazyGridItemScope, index: Int) {
        // index must lie within items, or this read throws.
        val i = items[index]
        val item = i
        // The logo key joins media type and id with an underscore, so type movie with id 42 looks
        // up movie_42; a missing entry gives a null logoUrl.
        val logoUrl = cardLogoUrls["${item.mediaType}_${item.id}"]
        // Remembered so that the same requester is attached to the card and handed to the focus
        // effect across recompositions.
        val itemFocusRequester = remember {
            FocusRequester()
        }

        // Keyed on pendingFocusIndex, so the effect restarts whenever that value changes, and each
        // composed card runs it with its own index.
        LaunchedEffect(pendingFocusIndex) {
            collectionItemsGridFocusEffect(pendingFocusIndex, index, onClearPendingFocus, itemFocusRequester)
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Poster cards hide the title and allow two lines for title and subtitle; other cards
            // show the title and keep both to one line.
            MediaCard(
                item = item, 
                widthDp = cardWidth,
                showTitle = !usePosterCards,
                logoUrl = logoUrl,
                showSubtitle = true,
                subtitleMaxLines = if (usePosterCards) 2 else 1,
                titleMaxLines = if (usePosterCards) 2 else 1,
                onFocus = collectionItemsGridFocusHandler(index, gridColumns, isMobile, scrollScope, itemKeys, onItemFocused, item, gridItems, onNearEnd, focusedRow, revealJob, gridState, focusBleedPx, headerItems, focusedKey),
                onClick = { onItemClick(item) },
                modifier = (if (isMobile) Modifier.fillMaxWidth() else Modifier)
                    .focusRequester(itemFocusRequester)
                    .testTag("collection_item_$index"),
            )
        }
    }
}
