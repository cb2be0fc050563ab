/*
 * Lays out a collection's page: a title, tab chips limited to the tabs the catalog supports, an
 * empty-state line, and a fixed four-column grid of cards or loading placeholders. All data comes
 * from CollectionDetailsViewModel.uiState, and load runs once per collectionId. Chip clicks go to
 * selectTab, card focus goes to onItemFocused, and paging goes to loadMore. Focus and scroll
 * bookkeeping (focused row, reveal job, focused key, pending focus index) is remembered here and
 * handed to CollectionItemCard. The two helpers below wrap PendingFocusRequest and
 * ItemFocusHandler for the card code.
 */
@file:JvmName("CollectionDetailsScreenKt")

package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.grid.TvGridItemSpan
import androidx.tv.foundation.lazy.grid.TvLazyGridState
import androidx.tv.foundation.lazy.grid.TvLazyVerticalGrid
import androidx.tv.foundation.lazy.grid.rememberTvLazyGridState
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/**
 * Four columns of 200 dp cards. Placeholders take their height from this width at 16:9: 200 * 9 /
 * 16 = 112 dp after integer division.
 */
private val gridLayout = CollectionGridLayout(columns = 4, cardWidthDp = 200)

/**
 * A collection's page: its title, the Movies and Series tabs, and a grid of the selected tab's
 * titles, paged as focus nears the end; a title opens its details through [onOpenItem].
 */
@Composable
fun CollectionDetailsScreen(
    collectionId: String,
    viewModel: CollectionDetailsViewModel,
    onOpenItem: (MediaItem) -> Unit
) {
    // Every new state the view model emits recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // The view model also returns early for the id it already loaded, so re-entering this effect
    // does not reload the same collection.
    LaunchedEffect(collectionId) { viewModel.load(collectionId) }
    val isMobile = LocalDeviceType.current.isTouchDevice
    val tab = uiState.selectedTab
    // Only the selected tab's list and loading flag drive the grid. The other tab's data stays in
    // uiState but is not shown.
    val items = if (tab == CollectionTab.MOVIES) uiState.movies else uiState.series
    val loading = if (tab == CollectionTab.MOVIES) uiState.isLoadingMovies else uiState.isLoadingSeries
    val gridState = rememberTvLazyGridState()
    val scrollScope = rememberCoroutineScope()
    // -1 means no row is focused yet. It is reset to -1 whenever the tab changes.
    val focusedRow = remember { mutableStateOf(-1) }
    val revealJob = remember { mutableStateOf<Job?>(null) }
    val focusedKey = remember { mutableStateOf<Any?>(null) }
    // Keyed on tab, so every tab switch makes a fresh request. On TV the first card (index 0) is
    // to take focus once it is composed; on touch devices -1 asks for no automatic focus. The
    // lambda passed to the card clears the request back to -1.
    val pendingFocusIndex = remember(tab) { mutableIntStateOf(if (isMobile) -1 else 0) }
    // 24 dp in pixels at the current density, passed on to the card builder.
    val focusBleedPx = with(LocalDensity.current) { 24.dp.toPx() }
    // Only the selected chip attaches this requester.
    val tabFocus = remember { FocusRequester() }
    // A new tab starts at its top.
    LaunchedEffect(tab) { ScrollGridToStart(gridState)(this); focusedRow.value = -1 }

    // All content is one column: title, chip row, optional empty line, grid, then the paging
    // indicator.
    Column(Modifier.fillMaxSize().background(BackgroundDark).padding(horizontal = 48.dp, vertical = 24.dp).testTag("collection_screen")) {
        Text(uiState.title, color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Row(Modifier.padding(vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // A chip is dropped only when the catalog is loaded and rejects that tab. While
            // catalog is null, null != false holds, so both chips show.
            CollectionTab.entries.filter { uiState.catalog?.supportsTab(it) != false }.forEach { entry ->
                val selected = entry == tab
                // The selected chip is drawn inverted, black on white; unselected chips get a 10%
                // white fill.
                Text(
                    stringResource(if (entry == CollectionTab.MOVIES) R.string.collection_movies else R.string.collection_series),
                    color = if (selected) Color.Black else TextPrimary,
                    modifier = Modifier
                        .then(if (selected) Modifier.focusRequester(tabFocus) else Modifier)
                        .onPreviewKeyEvent { CollectionTabChipKeyHandler(it) }
                        .background(if (selected) Color.White else Color.White.copy(alpha = 0.1f), RoundedCornerShape(18.dp))
                        .clickable { selectTab(viewModel, entry) }
                        .padding(horizontal = 18.dp, vertical = 8.dp)
                )
            }
        }
        // Shown only once loading has ended with an empty list: the collection id when no catalog
        // matched, otherwise a dash.
        if (!loading && items.isEmpty()) {
            Text(if (uiState.notFound) collectionId else "—", color = TextSecondary)
        }
        // Each key joins media type and id, so a movie and a series that share an id get different
        // keys. The same list goes to the card builder and to the grid's key lambda.
        val itemKeys: List<Any> = items.map { "${it.mediaType}_${it.id}" }
        // The pending index is read here, so clearing it recomposes the cards with -1. The focus
        // callback ignores the index and forwards only the title to the view model.
        val card = CollectionItemCard(
            items, uiState.cardLogoUrls, pendingFocusIndex.intValue, { pendingFocusIndex.intValue = -1 },
            gridLayout.cardWidthDp.dp, false, gridLayout.columns, isMobile, focusedRow, revealJob, scrollScope, gridState,
            0, focusBleedPx, focusedKey, itemKeys, { _, item -> viewModel.onItemFocused(item) }, items, viewModel::loadMore, onOpenItem
        )
        // While loading, two full rows of placeholders stand in for cards (4 * 2 = 8).
        val placeholders = if (loading) List(gridLayout.columns * 2) { it } else emptyList()
        val placeholder = CollectionItemPlaceholder(placeholders, isMobile, gridLayout.cardWidthDp.dp, (gridLayout.cardWidthDp * 9 / 16).dp)
        // Every title occupies one column.
        val span = CollectionItemSpan({ _, _, _ -> TvGridItemSpan(1) }, items)
        TvLazyVerticalGrid(
            columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(gridLayout.columns),
            state = gridState,
            contentPadding = PaddingValues(bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The grid holds either placeholders or titles, never both.
            if (loading) {
                items(placeholders.size) { index -> placeholder(this, index) }
            } else {
                // Titles are keyed rather than positioned, so focus and scroll follow a title when
                // later pages are appended.
                items(items.size, key = CollectionItemKey({ index, _ -> itemKeys[index] }, items)::invoke, span = { index -> span(this, index) }) { index ->
                    card(this, index)
                }
            }
        }
        // Shown while loadMore is fetching the next page.
        if (uiState.isLoadingMore) Text("…", color = Pink)
    }
}

/** Moves focus to the pending card once it is composed (then clears the request). */
suspend fun collectionItemsGridFocusEffect(pendingFocusIndex: Int, index: Int, onClearPendingFocus: () -> Unit, itemFocusRequester: FocusRequester) =
    coroutineScope { PendingFocusRequest(pendingFocusIndex, index, onClearPendingFocus, itemFocusRequester).invoke(this) }

/** What focusing a card does: reveal its row, remember it, report it, and page near the end. */
fun collectionItemsGridFocusHandler(
    index: Int,
    gridColumns: Int,
    isMobile: Boolean,
    scrollScope: CoroutineScope,
    itemKeys: List<Any>,
    onItemFocused: (Int, MediaItem) -> Unit,
    item: MediaItem,
    gridItems: List<MediaItem>,
    onNearEnd: () -> Unit,
    focusedRow: MutableState<Int>,
    revealJob: MutableState<Job?>,
    gridState: TvLazyGridState,
    focusBleedPx: Float,
    headerItems: Int,
    focusedKey: MutableState<Any?>
): () -> Unit = ItemFocusHandler(
    index, gridColumns, isMobile, scrollScope, itemKeys, onItemFocused, item, gridItems, onNearEnd,
    focusedRow, revealJob, gridState, focusBleedPx, headerItems, focusedKey
)

/** A tab chosen by click or remote: its titles show (and load, the first time). */
fun selectTab(viewModel: CollectionDetailsViewModel, tab: CollectionTab): Any {
    // The view model only copies the tab into selectedTab. On recomposition, the tab-keyed effect
    // and remember here reset scrolling, the focused row and the pending focus.
    viewModel.selectTab(tab)
    return Unit
}
