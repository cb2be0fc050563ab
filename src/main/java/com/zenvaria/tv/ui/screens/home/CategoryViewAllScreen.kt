/*
 * Shows every reachable item of one home row as an adaptive grid and asks the shared view model
 * for more pages as the user nears the end. The row is looked up by id in the view model's state
 * on every recomposition, so pages appended by either screen show up here without separate
 * storage. Two paths request pages: a snapshot flow watching the last visible grid index calls
 * loadMore, and a card click goes through onViewAllItemClick, which also records the clicked index
 * before navigation runs. That index seeds the grid state the first time the state is created.
 */
@file:JvmName("CategoryViewAllScreenKt")

package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.theme.TextPrimary
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * "View all" of one home row: its titles in a grid, the next page loaded as the end comes into
 * view. Shares the home screen's [HomeViewModel], so pages loaded here also stand in the row.
 */
@Composable
fun CategoryViewAllScreen(
    viewModel: HomeViewModel,
    categoryId: String,
    onNavigateToDetails: (MediaType, Int) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val category = uiState.categories.firstOrNull { it.id == categoryId }
    // An unknown categoryId leaves category null, so the grid is empty and the title blank;
    // placeholders are dropped so grid indices match the indices onViewAllItemClick finds.
    val items = category?.items?.let(::navigableHomeItems).orEmpty()
    val lastClickedIndex = remember { mutableIntStateOf(0) }
    // The argument only sets the initial first visible index when the grid state is first created;
    // later changes to lastClickedIndex do not scroll the grid.
    val gridState = rememberLazyGridState(lastClickedIndex.intValue)

    // Restarts when the grid state or the category changes, so paging always watches the grid that
    // is on screen.
    LaunchedEffect(gridState, categoryId) {
        // Emits the index of the last visible cell, or -1 when nothing is laid out. With 40 cells
        // loaded, a last index of 34 or more (40 - 6) requests a page. An empty grid gives -1 >=
        // -6, so it also requests one. distinctUntilChanged keeps a redraw at the same position
        // from requesting again.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { last ->
                if (last >= gridState.layoutInfo.totalItemsCount - 6) loadMore(viewModel, categoryId)
            }
    }

    Column(Modifier.fillMaxSize().background(Color.Black).padding(top = 24.dp)) {
        Text(category?.title.orEmpty(), color = TextPrimary, modifier = Modifier.padding(start = 32.dp, bottom = 12.dp))
        LazyVerticalGrid(
            state = gridState,
            columns = GridCells.Adaptive(130.dp),
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // homeRowItemKey (media type, id and status) keys each cell, so cards keep their place
            // and state as pages are appended.
            itemsIndexed(items, key = { _, item -> homeRowItemKey(item) }) { _, item ->
                MediaCard(
                    item = item,
                    widthDp = 130.dp,
                    isLandscape = false,
                    onClick = {
                        onViewAllItemClick(viewModel, categoryId, items, lastClickedIndex, item)
                        onNavigateToDetails(item.mediaType, item.id)
                    },
                )
            }
        }
    }
}

/** Remembers where [item] stands in the grid (for the way back) and pages on when it is near the end. */
fun onViewAllItemClick(viewModel: HomeViewModel, categoryId: String, items: List<MediaItem>, lastClickedIndex: MutableState<Int>, item: MediaItem) {
    // Looks the item up by equality in the current list; an item no longer in it gives -1, and
    // then nothing is recorded or paged.
    val index = items.indexOf(item)
    if (index < 0) return
    lastClickedIndex.value = index
    // The clicked index goes to the view model, which decides from it whether this click should
    // page the category.
    viewModel.maybeLoadNextPageForCategory(categoryId, index)
}

/** Loads the next page of the category. */
fun loadMore(viewModel: HomeViewModel, categoryId: String) {
    viewModel.loadNextPage(categoryId)
}
