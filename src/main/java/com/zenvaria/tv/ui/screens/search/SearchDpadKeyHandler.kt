/*
 * Routes D-pad, Enter and Back key presses on the search screen to moves between focus zones
 * (sidebar, search input, recent searches, filter chips, an open filter panel and results) and to
 * actions within each zone. An instance is a function from KeyEvent to Boolean. It branches first
 * on the zone held in focusZoneState and then on the key, and it writes the new focus position
 * back into the shared Compose state holders it was built with. Plain values such as showFilters,
 * gridItems and uiState are fixed when the handler is constructed. Each handled key-down is
 * remembered in consumedDpadKeyState, so the matching key-up is swallowed as well.
 */
package com.zenvaria.tv.ui.screens.search

import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem

/**
 * Takes plain flags, lists and callbacks, which are read as given, and MutableState holders, which
 * it both reads and writes, so focus changes reach whatever observes those states. Implementing
 * (KeyEvent) -> Boolean lets an instance be passed wherever a key-handler lambda is expected;
 * returning true marks the event consumed.
 */
internal class SearchDpadKeyHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val searchFocusRequester: FocusRequester,
    private val openPanelSpec: FilterPanelSpec?,
    private val isRtl: Boolean,
    private val panelShapes: List<PanelSectionShape>?,
    private val showFilters: Boolean,
    private val quickFilters: List<DiscoverChip>,
    private val filtersFocusRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val showRecent: Boolean,
    private val hasAiResults: Boolean,
    private val hasGridResults: Boolean,
    private val gridColumns: Int,
    private val canEnterResults: Boolean,
    private val uiState: SearchUiState,
    private val activeCategories: List<Category>,
    private val maxSidebarIndex: Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val viewModel: SearchViewModel,
    private val gridItems: List<MediaItem>,
    private val openSearchResult: (MediaItem) -> Unit,
    private val consumedDpadKeyState: MutableState<Key?>,
    private val isSearchEditingState: MutableState<Boolean>,
    private val focusZoneState: MutableState<FocusZone>,
    private val panelFocusState: MutableState<PanelFocus>,
    private val openDropdownState: MutableState<String?>,
    private val dropdownFocusIndexState: MutableIntState,
    private val openPanelState: MutableState<DiscoverFilterId?>,
    private val focusedFilterIndexState: MutableIntState,
    private val recentFocusRequester: FocusRequester,
    private val gridFocusIndexState: MutableIntState,
    private val gridSlotCount: Int,
    private val currentRowIndexState: MutableIntState,
    private val rowPositions: Map<String, Int>,
    private val currentItemIndexState: MutableIntState,
    private val resultsLastNavEventTimeState: MutableLongState,
    private val enterResultsOnLoadState: MutableState<Boolean>,
    private val sidebarFocusIndexState: MutableIntState,
    private val focusedRecentIndexState: MutableIntState,
    private val isClearQueryFocusedState: MutableState<Boolean>,
    private val recentSearchesState: State<List<String>>,
    private val suppressSelectUntilMsState: MutableLongState,
    private val searchEditRequestNonceState: MutableIntState,
    private val isTouchDevice: Boolean,
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
) : (KeyEvent) -> Boolean {

    // Only key-down events drive navigation. A key-up is consumed only when it belongs to the key
    // whose key-down was handled most recently.
    override fun invoke(event: KeyEvent): Boolean {
        // Set by whichever branch acts on the key and checked at the end to decide whether to
        // remember the key for its key-up.
        var handled = false
        if (event.type == KeyEventType.KeyUp) {
            // Swallows the release of a key whose press was handled, so the key-up does not reach
            // other handlers after focus has already moved. Clearing the state means a second
            // key-up of the same key is not swallowed.
            if (consumedDpadKeyState.value == event.key) {
                consumedDpadKeyState.value = null
                return true
            }
        }
        // Key-ups not matched above, and any other event type, are returned unhandled.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }

        // Back or Escape while editing only ends the edit: the keyboard is hidden and focus
        // returns to the search field, but focusZoneState is left unchanged.
        // FocusRequester.requestFocus can throw when the requester is not attached to a node, and
        // that exception is ignored here.
        if (isSearchEditingState.value) {
            if (event.key == Key.Back || event.key == Key.Escape) {
                isSearchEditingState.value = false
                keyboardController?.hide()
                try {
                    searchFocusRequester.requestFocus()
                } catch (_: Exception) {
                }
                consumedDpadKeyState.value = event.key
                return true
            }
        }

        // While the query is being edited, other keys are left to the text field.
        if (isSearchEditingState.value) {
            return false
        }

        // An open filter panel has its own key map; every other zone shares the map under else.
        when (focusZoneState.value) {
            FocusZone.PANEL -> {
                // Non-null only when the focused panel cell is a dropdown whose key equals
                // openDropdownState, so an open-dropdown key left over from another cell is
                // treated as closed.
                val entries = openPanelSpec?.dropdownAt(panelFocusState.value)
                    ?.takeIf { it.key == openDropdownState.value }
                    ?.entries
                when {
                    // Up, Down, Enter and Back act on the open dropdown, and Left and Right are
                    // swallowed; any other key falls through unconsumed.
                    entries != null -> when (event.key) {
                        Key.DirectionUp, Key.DirectionDown -> {
                            val delta = if (event.key == Key.DirectionUp) -1 else 1
                            // moveDropdownFocus gets the current index, the entry count and a
                            // delta of -1 for Up or +1 for Down, and its result becomes the
                            // focused entry.
                            dropdownFocusIndexState.intValue = moveDropdownFocus(
                                current = dropdownFocusIndexState.intValue,
                                entryCount = entries.size,
                                delta = delta,
                            )
                            handled = true
                        }
                        Key.Enter, Key.DirectionCenter -> {
                            // getOrNull turns an out-of-range index into a no-op. The dropdown
                            // closes whether or not an entry was toggled.
                            entries.getOrNull(dropdownFocusIndexState.intValue)
                                ?.onToggle?.invoke()
                            openDropdownState.value = null
                            handled = true
                        }
                        Key.Back, Key.Escape -> {
                            // Back closes only the dropdown; the panel and its focused cell stay
                            // as they were.
                            openDropdownState.value = null
                            handled = true
                        }
                        Key.DirectionLeft, Key.DirectionRight -> {
                            // Dropdown stays open; left/right are consumed without effect.
                            handled = true
                        }
                        else -> Unit
                    }
                    else -> when (event.key) {
                        Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight -> {
                        // Left and right are swapped in right-to-left layouts so the movement
                        // matches the screen. For example, Left with isRtl true becomes Right,
                        // giving deltaCol 1 and deltaRow 0; each arrow yields exactly one non-zero
                        // delta.
                        val effectiveKey = when (event.key) {
                            Key.DirectionLeft -> if (isRtl) Key.DirectionRight else Key.DirectionLeft
                            Key.DirectionRight -> if (isRtl) Key.DirectionLeft else Key.DirectionRight
                            else -> event.key
                        }
                        val deltaCol = when (effectiveKey) {
                            Key.DirectionLeft -> -1
                            Key.DirectionRight -> 1
                            else -> 0
                        }
                        val deltaRow = when (effectiveKey) {
                            Key.DirectionUp -> -1
                            Key.DirectionDown -> 1
                            else -> 0
                        }
                        // A null panelShapes is passed as an empty list. The result either carries
                        // the new panel focus or reports through hasLeft that the move went past
                        // the panel's edge.
                        val nextFocus = movePanelFocus(
                            current = panelFocusState.value,
                            panels = panelShapes ?: emptyList(),
                            deltaCol = deltaCol,
                            deltaRow = deltaRow,
                        )
                        // Leaving the panel closes it and hands the zone back to the filter chips,
                        // while panelFocusState keeps its last value.
                        if (nextFocus.hasLeft) {
                            openPanelState.value = null
                            focusZoneState.value = FocusZone.FILTERS
                        } else {
                            panelFocusState.value = nextFocus
                        }
                        handled = true
                        }
                        Key.Enter, Key.DirectionCenter -> {
                        val focus = panelFocusState.value
                        val dropdown = openPanelSpec?.dropdownAt(focus)
                        if (dropdown != null) {
                            openDropdownState.value = dropdown.key
                            // The dropdown opens on its first selected entry, or on entry 0 when
                            // indexOfFirst returns -1 because nothing is selected. With entries
                            // [A, B selected, C], focus starts at 1.
                            dropdownFocusIndexState.intValue = dropdown.entries
                                .indexOfFirst { option -> option.isSelected }
                                .takeIf { it >= 0 }
                                ?: 0
                        } else {
                            // A cell that is not a dropdown toggles its option directly. A null
                            // spec or option makes this a no-op, but the key is still consumed.
                            openPanelSpec?.optionAt(focus)?.onToggle?.invoke()
                        }
                        handled = true
                        }
                        Key.Back, Key.Escape -> {
                        // Back with no dropdown open closes the whole panel and returns to the
                        // chip row.
                        openPanelState.value = null
                        focusZoneState.value = FocusZone.FILTERS
                        handled = true
                        }
                        else -> Unit
                    }
                }
            }
            else -> when (event.key) {
            // Back steps outward one level: filters or recent searches go to the search field, the
            // search field goes to the sidebar, results go to the filters or the search field, and
            // the sidebar leaves the screen through onBack.
            Key.Back, Key.Escape -> {
                when (focusZoneState.value) {
                    // PANEL arms in this branch are never reached, because the outer when handles
                    // PANEL first; they keep each when covering every zone.
                    FocusZone.PANEL -> Unit
                    FocusZone.FILTERS, FocusZone.RECENT -> {
                        focusZoneState.value = FocusZone.SEARCH_INPUT
                        searchFocusRequester.requestFocus()
                        handled = true
                    }
                    FocusZone.SEARCH_INPUT -> {
                        // Editing is already false here, since an editing field returns earlier,
                        // but the flag and keyboard are reset anyway.
                        isSearchEditingState.value = false
                        keyboardController?.hide()
                        focusZoneState.value = FocusZone.SIDEBAR
                        handled = true
                    }
                    FocusZone.SIDEBAR -> {
                        onBack()
                        handled = true
                    }
                    FocusZone.RESULTS -> {
                        if (showFilters && quickFilters.isNotEmpty()) {
                            focusZoneState.value = FocusZone.FILTERS
                            val firstActive = quickFilters.indexOfFirst { chip -> chip.isSet }
                            // Restores the last focused chip if its index is still within
                            // quickFilters, else the first chip that is set, else chip 0. For
                            // example, with three chips, a stored index of 5 and only chip 1 set,
                            // focus goes to 1.
                            focusedFilterIndexState.intValue =
                                focusedFilterIndexState.intValue.takeIf { it in quickFilters.indices }
                                    ?: firstActive.takeIf { it >= 0 } ?: 0
                            // A failed focus request is ignored; focusZoneState has already
                            // switched to FILTERS.
                            try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                        } else {
                            focusZoneState.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                        }
                        handled = true
                    }
                }
            }
            else -> {
                // Applies the same right-to-left swap as the panel, so every Left and Right arm
                // below handles the on-screen direction rather than the physical key.
                val effectiveKey = when (event.key) {
                    Key.DirectionLeft -> if (isRtl) Key.DirectionRight else Key.DirectionLeft
                    Key.DirectionRight -> if (isRtl) Key.DirectionLeft else Key.DirectionRight
                    else -> event.key
                }
                when (effectiveKey) {
                    Key.DirectionUp -> when (focusZoneState.value) {
                        FocusZone.PANEL -> Unit
                        // The sidebar is the top zone, so Up is consumed without changing
                        // anything.
                        FocusZone.SIDEBAR -> { handled = true }
                        FocusZone.SEARCH_INPUT -> {
                            // Up from the search field goes to the sidebar, ending any edit and
                            // hiding the keyboard.
                            isSearchEditingState.value = false
                            keyboardController?.hide()
                            focusZoneState.value = FocusZone.SIDEBAR
                            handled = true
                        }
                        FocusZone.RECENT -> {
                            focusZoneState.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                            handled = true
                        }
                        FocusZone.FILTERS -> {
                            if (showRecent) {
                                // Up from the chips goes to recent searches when they are shown,
                                // otherwise straight to the search field.
                                focusRecent(recentFocusRequester, focusZoneState)
                            } else {
                                focusZoneState.value = FocusZone.SEARCH_INPUT
                                searchFocusRequester.requestFocus()
                            }
                            handled = true
                        }
                        FocusZone.RESULTS -> {
                            // While AI results are showing, Up is not handled here and the event
                            // is returned unconsumed.
                            if (!hasAiResults) {
                                // In a grid, an index of at least gridColumns means focus is below
                                // the first row, so it moves up one full row. With 5 columns and
                                // index 7, a delta of -5 is passed; at index 3 focus is in the
                                // first row and falls through to the chips or the search field.
                                if (hasGridResults && gridFocusIndexState.intValue >= gridColumns) {
                                    moveGridFocus(
                                        itemCount = gridSlotCount,
                                        gridItems = gridItems,
                                        columns = gridColumns,
                                        viewModel = viewModel,
                                        gridFocusIndexState = gridFocusIndexState,
                                        delta = -gridColumns,
                                    )
                                    handled = true
                                } else if (!hasGridResults && currentRowIndexState.intValue > 0) {
                                    // In category rows, Up moves to the previous row only when one
                                    // exists; from row 0, focus leaves the results just as it does
                                    // from the grid's first row.
                                    moveResultRow(activeCategories, rowPositions, currentRowIndexState, currentItemIndexState, resultsLastNavEventTimeState, -1)
                                    handled = true
                                } else if (showFilters && quickFilters.isNotEmpty()) {
                                    focusZoneState.value = FocusZone.FILTERS
                                    val firstActive = quickFilters.indexOfFirst { chip -> chip.isSet }
                                    focusedFilterIndexState.intValue =
                                        focusedFilterIndexState.intValue.takeIf { it in quickFilters.indices }
                                            ?: firstActive.takeIf { it >= 0 } ?: 0
                                    try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                                    handled = true
                                } else {
                                    focusZoneState.value = FocusZone.SEARCH_INPUT
                                    searchFocusRequester.requestFocus()
                                    handled = true
                                }
                            }
                        }
                    }
                    Key.DirectionDown -> when (focusZoneState.value) {
                        FocusZone.PANEL -> Unit
                        FocusZone.RESULTS -> {
                            if (!hasAiResults) {
                                if (hasGridResults) {
                                    // Down in a grid always passes a full-row step and is always
                                    // consumed; moveGridFocus receives the slot count, the items
                                    // and the view model along with that step.
                                    moveGridFocus(
                                        itemCount = gridSlotCount,
                                        gridItems = gridItems,
                                        columns = gridColumns,
                                        viewModel = viewModel,
                                        gridFocusIndexState = gridFocusIndexState,
                                        delta = gridColumns,
                                    )
                                    handled = true
                                } else if (currentRowIndexState.intValue < activeCategories.size - 1) {
                                    moveResultRow(activeCategories, rowPositions, currentRowIndexState, currentItemIndexState, resultsLastNavEventTimeState, 1)
                                    handled = true
                                } else {
                                    handled = true
                                }
                            }
                        }
                        FocusZone.SEARCH_INPUT -> {
                            isSearchEditingState.value = false
                            keyboardController?.hide()
                            // Down from the search field picks the first zone below it that
                            // exists: recent searches, then filter chips, then results. If results
                            // cannot be entered yet but a search is loading,
                            // enterResultsOnLoadState records the request instead. The key is
                            // consumed in every case.
                            when {
                                showRecent -> focusRecent(recentFocusRequester, focusZoneState)
                                showFilters && quickFilters.isNotEmpty() ->
                                    focusFilters(quickFilters, filtersFocusRequester, focusZoneState, focusedFilterIndexState)
                                canEnterResults -> {
                                    // Each entry into results, and each item move within category
                                    // rows, stamps resultsLastNavEventTimeState with
                                    // SystemClock.elapsedRealtime, a monotonic clock unaffected by
                                    // wall-clock changes.
                                    resultsLastNavEventTimeState.longValue = SystemClock.elapsedRealtime()
                                    focusZoneState.value = FocusZone.RESULTS
                                }
                                uiState.isLoading -> enterResultsOnLoadState.value = true
                                else -> Unit
                            }
                            handled = true
                        }
                        FocusZone.RECENT -> {
                            // From recent searches, Down skips the search field and goes to the
                            // chips or the results; with neither available, the key is consumed
                            // without a move.
                            when {
                                showFilters && quickFilters.isNotEmpty() ->
                                    focusFilters(quickFilters, filtersFocusRequester, focusZoneState, focusedFilterIndexState)
                                canEnterResults -> {
                                    resultsLastNavEventTimeState.longValue = SystemClock.elapsedRealtime()
                                    focusZoneState.value = FocusZone.RESULTS
                                }
                            }
                            handled = true
                        }
                        FocusZone.FILTERS -> {
                            // From the chips, Down enters results only when canEnterResults is
                            // true; otherwise focus stays on the chips.
                            if (canEnterResults) {
                                resultsLastNavEventTimeState.longValue = SystemClock.elapsedRealtime()
                                focusZoneState.value = FocusZone.RESULTS
                            }
                            handled = true
                        }
                        FocusZone.SIDEBAR -> {
                            focusZoneState.value = FocusZone.SEARCH_INPUT
                            searchFocusRequester.requestFocus()
                            handled = true
                        }
                    }
                    Key.DirectionLeft -> when (focusZoneState.value) {
                        FocusZone.PANEL -> Unit
                        FocusZone.SIDEBAR -> {
                            // Sidebar, chip and recent-search indices are clamped at 0, and at
                            // that edge the key is still consumed so focus does not escape the
                            // zone.
                            if (sidebarFocusIndexState.intValue > 0) {
                                sidebarFocusIndexState.intValue = sidebarFocusIndexState.intValue - 1
                            }
                            handled = true
                        }
                        FocusZone.SEARCH_INPUT -> {
                            // Left moves from the clear-query button back to the field. Without
                            // that button focused, the key is not handled and is returned
                            // unconsumed.
                            if (isClearQueryFocusedState.value) {
                                isClearQueryFocusedState.value = false
                                handled = true
                            }
                        }
                        FocusZone.FILTERS -> {
                            if (focusedFilterIndexState.intValue > 0) {
                                focusedFilterIndexState.intValue = focusedFilterIndexState.intValue - 1
                            }
                            handled = true
                        }
                        FocusZone.RECENT -> {
                            if (focusedRecentIndexState.intValue > 0) {
                                focusedRecentIndexState.intValue = focusedRecentIndexState.intValue - 1
                            }
                            handled = true
                        }
                        FocusZone.RESULTS -> {
                            if (!hasAiResults) {
                                if (hasGridResults) {
                                    // col is the focused column, found as the index modulo
                                    // gridColumns, and a grid move happens only when a column
                                    // exists on that side. With 4 columns, index 8 gives col 0, so
                                    // Left does nothing but is still consumed.
                                    val col = gridFocusIndexState.intValue % gridColumns
                                    if (col > 0) {
                                        moveGridFocus(
                                            itemCount = gridSlotCount,
                                            gridItems = gridItems,
                                            columns = gridColumns,
                                            viewModel = viewModel,
                                            gridFocusIndexState = gridFocusIndexState,
                                            delta = -1,
                                        )
                                    }
                                } else if (currentItemIndexState.intValue > 0) {
                                    // In category rows, Left steps to the previous item of the
                                    // current row and never goes below 0.
                                    resultsLastNavEventTimeState.longValue = SystemClock.elapsedRealtime()
                                    currentItemIndexState.intValue = currentItemIndexState.intValue - 1
                                }
                                handled = true
                            }
                        }
                    }
                    Key.DirectionRight -> when (focusZoneState.value) {
                        FocusZone.PANEL -> Unit
                        FocusZone.SIDEBAR -> {
                            // Right stops at maxSidebarIndex, the last sidebar slot.
                            if (sidebarFocusIndexState.intValue < maxSidebarIndex) {
                                sidebarFocusIndexState.intValue = sidebarFocusIndexState.intValue + 1
                            }
                            handled = true
                        }
                        FocusZone.SEARCH_INPUT -> {
                            // The clear-query button can be reached only while the query has text;
                            // otherwise Right goes unhandled.
                            if (uiState.query.isNotEmpty() && !isClearQueryFocusedState.value) {
                                isClearQueryFocusedState.value = true
                                handled = true
                            }
                        }
                        FocusZone.FILTERS -> {
                            // With no chips, quickFilters.size - 1 is -1, so the index never
                            // grows.
                            if (focusedFilterIndexState.intValue < quickFilters.size - 1) {
                                focusedFilterIndexState.intValue = focusedFilterIndexState.intValue + 1
                            }
                            handled = true
                        }
                        FocusZone.RECENT -> {
                            // recentSearchesState is read when the key arrives, so the bound
                            // follows the current recent list rather than the one present at
                            // construction.
                            if (focusedRecentIndexState.intValue < recentSearchSlotCount(recentSearchesState.value) - 1) {
                                focusedRecentIndexState.intValue = focusedRecentIndexState.intValue + 1
                            }
                            handled = true
                        }
                        FocusZone.RESULTS -> {
                            if (!hasAiResults) {
                                if (hasGridResults) {
                                    val col = gridFocusIndexState.intValue % gridColumns
                                    // Right moves only when focus is not already in the last
                                    // column. With 4 columns, index 7 gives col 3 and stays put.
                                    if (col < gridColumns - 1) {
                                        moveGridFocus(
                                            itemCount = gridSlotCount,
                                            gridItems = gridItems,
                                            columns = gridColumns,
                                            viewModel = viewModel,
                                            gridFocusIndexState = gridFocusIndexState,
                                            delta = 1,
                                        )
                                    }
                                } else {
                                    // currentRowIndexState is treated as an index into only the
                                    // categories that have items, so empty ones are filtered out
                                    // before the lookup. A row of 6 items gives a last index of 5;
                                    // a missing row gives 0, which blocks any move.
                                    val lastColumnIndex = activeCategories
                                        .filter { it.items.isNotEmpty() }
                                        .getOrNull(currentRowIndexState.intValue)?.items?.size?.minus(1) ?: 0
                                    if (currentItemIndexState.intValue < lastColumnIndex) {
                                        resultsLastNavEventTimeState.longValue = SystemClock.elapsedRealtime()
                                        currentItemIndexState.intValue = currentItemIndexState.intValue + 1
                                    }
                                }
                                handled = true
                            }
                        }
                    }
                    Key.Enter, Key.DirectionCenter -> when (focusZoneState.value) {
                        FocusZone.PANEL -> Unit
                        FocusZone.SIDEBAR -> {
                            // When a profile is present, sidebar slot 0 is the profile switcher
                            // and is handled before the slot-to-item mapping.
                            if (hasProfile && sidebarFocusIndexState.intValue == 0) {
                                onSwitchProfile()
                                handled = true
                            } else {
                                // topBarFocusedItem maps the index to a sidebar item. MOVIES and
                                // TV_SHOWS both call onNavigateToHome, and SEARCH or an unmapped
                                // index does nothing, yet the key is consumed in every case.
                                when (topBarFocusedItem(sidebarFocusIndexState.intValue, hasProfile)) {
                                    SidebarItem.HOME -> onNavigateToHome()
                                    SidebarItem.TV -> onNavigateToTv()
                                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                    SidebarItem.MOVIES -> onNavigateToHome()
                                    SidebarItem.TV_SHOWS -> onNavigateToHome()
                                    SidebarItem.SETTINGS -> onNavigateToSettings()
                                    SidebarItem.SEARCH, null -> Unit
                                }
                                handled = true
                            }
                        }
                        FocusZone.SEARCH_INPUT -> {
                            // With the clear button focused, Enter empties the query, drops any
                            // pending request to enter results on load and puts focus back on the
                            // field itself.
                            if (isClearQueryFocusedState.value) {
                                isClearQueryFocusedState.value = false
                                enterResultsOnLoadState.value = false
                                viewModel.updateQuery("")
                            } else {
                                // Otherwise Enter begins editing through startSearchEditing, which
                                // is also given the repeatCount of the underlying Android key
                                // event.
                                startSearchEditing(
                                    suppressSelectUntilMsState = suppressSelectUntilMsState,
                                    focusZoneState = focusZoneState,
                                    isSearchEditingState = isSearchEditingState,
                                    searchEditRequestNonceState = searchEditRequestNonceState,
                                    focusedRepeatCount = event.nativeKeyEvent.repeatCount,
                                )
                            }
                            handled = true
                        }
                        FocusZone.RECENT -> {
                            activateRecentSlot(
                                viewModel = viewModel,
                                searchFocusRequester = searchFocusRequester,
                                isTouchDevice = isTouchDevice,
                                recentSearchesState = recentSearchesState,
                                focusedRecentIndexState = focusedRecentIndexState,
                                focusZoneState = focusZoneState,
                                enterResultsOnLoadState = enterResultsOnLoadState,
                            )
                            handled = true
                        }
                        FocusZone.FILTERS -> {
                            val action = quickFilters.getOrNull(focusedFilterIndexState.intValue)
                            // For the clear chip, the new chip focus is computed before onActivate
                            // runs, so focus is set before the clear action takes effect. Focus is
                            // then requested on the chip row again, and any failure is ignored.
                            if (action?.id == DiscoverFilterId.CLEAR) {
                                focusedFilterIndexState.intValue =
                                    focusAfterClearChip(focusedFilterIndexState.intValue)
                            }
                            action?.onActivate?.invoke()
                            try { filtersFocusRequester.requestFocus() } catch (_: Exception) {}
                            handled = true
                        }
                        FocusZone.RESULTS -> {
                            if (!hasAiResults) {
                                if (hasGridResults) {
                                    // The slot right after the last grid item is the retry tile.
                                    val isLoadMoreTile = (uiState.gridLoadFailed || uiState.gridScanPaused) &&
                                        gridFocusIndexState.intValue == gridItems.size
                                    // The retry tile exists only while the grid load has failed or
                                    // its scan is paused. With 20 items, index 20 calls
                                    // retryDiscoverGrid, and any other index opens the item at
                                    // that position if there is one.
                                    if (isLoadMoreTile) {
                                        viewModel.retryDiscoverGrid()
                                    } else {
                                        gridItems.getOrNull(gridFocusIndexState.intValue)?.let { item ->
                                            onNavigateToDetails(item.mediaType, item.id)
                                        }
                                    }
                                } else {
                                    // In category rows, the item is looked up among non-empty
                                    // categories, the same way as for Right; a missing row or item
                                    // does nothing.
                                    activeCategories
                                        .filter { it.items.isNotEmpty() }
                                        .getOrNull(currentRowIndexState.intValue)
                                        ?.items?.getOrNull(currentItemIndexState.intValue)
                                        ?.let { openSearchResult(it) }
                                }
                                // While AI results are showing, Enter is not handled here either.
                                handled = true
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
        }
        // Remembering the key lets the key-up check at the top swallow its release. Only the most
        // recently handled key is kept.
        if (handled) {
            consumedDpadKeyState.value = event.key
        }
        return handled
    }
}
