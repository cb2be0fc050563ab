/*
 * Renders one media card in the watchlist grid, padded and sized from the cell width. It first
 * asks the view model to ensure a logo for the item, then reads that logo from the shared logos
 * map under the same key. On focus, it records the item as the focused preview and, on touch
 * devices, scrolls the grid to the card when focus enters another row. A click opens the details,
 * and a long press may remove the item.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class WatchlistMediaItemContent(
    private val items: List<MediaItem>,
    private val poster: Boolean,
    private val viewModel: WatchlistViewModel,
    private val width: Dp,
    private val state: WatchlistUiState,
    private val serverMode: Boolean,
    private val focusedPreviewKey: MutableState<String?>,
    private val touch: Boolean,
    private val focusedGridRow: MutableState<Int>,
    private val revealJob: MutableState<Job?>,
    private val scrollScope: CoroutineScope,
    private val grid: LazyGridState,
    private val columns: Int,
    private val onNavigateToDetails: Function2<MediaItem, String, Unit>,
    private val logos: State<Map<String?, String?>>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // The effect is keyed on the logo key and the poster flag, so the logo request reruns when
        // either changes but not on every recomposition.
        LaunchedEffect(watchlistLogoKey(item), poster) {
            viewModel.ensureMediaItemLogo(item, poster)
        }
        Box(
            modifier = Modifier
                .padding(6.dp)
                .testTag("library-card-frame-$index"),
        ) {
            // This subtracts the 6dp padding on both sides, so a 200dp cell gives a 188dp card.
            val cardWidth = width - 12.dp
            val landscapeCard = !poster
            val logo = logos.value[watchlistLogoKey(item)]
            MediaCard(
                item = item,
                widthDp = cardWidth,
                isLandscape = landscapeCard,
                logoUrl = logo,
                showTitle = true,
                titleMaxLines = 1,
                focusedScale = 1.025f,
                onFocus = {
                    focusedPreviewKey.value = watchlistLogoKey(item)

                    if (touch) {
                        val previousRow = focusedGridRow.value
                        // The row comes from integer division of the index by the column count, so
                        // index 7 with 4 columns is row 1.
                        focusedGridRow.value = index / columns
                        // Scrolling only on a row change keeps focus moves within one row from
                        // restarting the scroll. Any previous scroll job is cancelled first, so
                        // only one animation runs.
                        if (previousRow != focusedGridRow.value) {
                            revealJob.value?.cancel()
                            revealJob.value = scrollScope.launch {
                                grid.animateScrollToItem(index)
                            }
                        }
                    }
                },
                onClick = { onNavigateToDetails.invoke(item, "") },
                // Removal by long press only applies to the user's own watchlist outside server mode.
                onLongClick = if (state.selectedSourceId != WatchlistSourceItem.MyWatchlist.id || serverMode) null else {
                    { viewModel.removeFromWatchlist(item) }
                },
                modifier = Modifier.testTag("library-card-$index"),
            )
        }
    }
}
