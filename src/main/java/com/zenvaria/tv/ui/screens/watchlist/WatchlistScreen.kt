/*
 * Draws the library screen in Compose. It shows a row of top-bar labels and a row of section tabs,
 * and below them the calendar pane, a grid of collection tiles, or a media grid with an optional
 * source drawer beside it. WatchlistScreen creates the screen's state as remembered MutableState
 * holders and hands them to the top-level helpers here, which mutate them from click, layout and
 * focus callbacks. The visible section is worked out again on every recomposition from
 * calendarMode, collections and the view model's serverMode. Sources change only through
 * viewModel.selectSource. Removing a title is a two-step path: removeTarget and showRemoveDialog
 * are set first, and the dialog's confirm or dismiss clears them.
 */
@file:JvmName("WatchlistScreenKt")

package com.zenvaria.tv.ui.screens.watchlist

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.LoadingIndicator
import com.zenvaria.tv.ui.components.LocalBottomBarHeight
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.Toast
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPane
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel
import com.zenvaria.tv.ui.theme.BackgroundCard
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The edit-mode switch: entering or leaving it drops a pending removal. */
fun toggleEditMode(editMode: MutableState<Boolean>, removeTarget: MutableState<MediaItem?>): Any {
    // The target is cleared on entry and on exit, so a title staged for removal never carries over
    // into the next edit session. The dialog flag is left as it is.
    editMode.value = !editMode.value
    removeTarget.value = null
    return Unit
}

/** Closes the remove dialog without removing. */
fun dismissRemoveDialog(showRemoveDialog: MutableState<Boolean>, removeTarget: MutableState<MediaItem?>): Any {
    // WatchlistScreen shows the dialog only while the flag is true and the target is non-null.
    // Resetting both together leaves no stale target behind for the next time the flag is set.
    showRemoveDialog.value = false
    removeTarget.value = null
    return Unit
}

/**
 * Opens the library tab [section]: the calendar and collections are modes of the screen; the
 * watchlist tab leaves a home server for My Watchlist and the home-server tab opens the first
 * server's library.
 */
fun openLibrarySection(
    section: LibrarySection,
    viewModel: WatchlistViewModel,
    library: HomeLibraryUiState,
    calendarMode: MutableState<Boolean>,
    collections: MutableState<Boolean>,
    openedList: MutableState<String?>,
    sourcesOpen: MutableState<Boolean>,
): Any {
    // At most one mode flag is true afterwards. For the watchlist and home-server tabs both flags
    // go false, and WatchlistScreen then picks between those two tabs from the view model's
    // serverMode.
    calendarMode.value = section == LibrarySection.CALENDAR
    collections.value = section == LibrarySection.COLLECTIONS
    sourcesOpen.value = false
    // Resetting to null also lets the openedList effect run again if the same collection is opened
    // later, because the effect's key changes from null back to that id.
    openedList.value = null
    when (section) {
        // The source changes only when leaving server mode, so a catalog already chosen in the
        // watchlist tab stays selected. The home-server tab picks the first server. If there is
        // none nothing happens, and in that case WatchlistScreen does not offer the tab.
        LibrarySection.WATCHLIST -> if (viewModel.uiState.value.serverMode) viewModel.selectSource(WatchlistSourceItem.MyWatchlist.id)
        LibrarySection.HOME_SERVER -> library.servers.firstOrNull()?.let { viewModel.selectSource(it.id) }
        else -> Unit
    }
    return Unit
}

/** The source drawer: the ungrouped [items] first, then each group of [groups] under its title. */
fun watchlistContent(
    groups: LinkedHashMap<String, List<WatchlistSourceItem>>,
    items: List<WatchlistSourceItem>,
    selectedId: String,
    select: (WatchlistSourceItem) -> Unit,
    key: (WatchlistSourceItem) -> Any,
    scope: LazyListScope,
): Any {
    // The LinkedHashMap keeps its insertion order, so groups appear in the order the caller built
    // them. A group with no sources is skipped so that no header appears without rows under it.
    sourceRows(items, selectedId, select, key, scope)
    groups.forEach { (title, sources) ->
        if (sources.isEmpty()) return@forEach
        // Lazy list keys must be unique within the list. The header key is built from the group
        // title, and map keys are already distinct, so each header gets its own key.
        scope.item(key = "header:$title") {
            Text(title, style = ZenvariaTypography.caption, modifier = Modifier.padding(start = 12.dp, top = 14.dp, bottom = 4.dp))
        }
        sourceRows(sources, selectedId, select, key, scope)
    }
    return Unit
}

/**
 * Adds one lazy item per source. The key, the content type and each row's content are all taken
 * from the index through the helper objects given the same list.
 */
private fun sourceRows(
    items: List<WatchlistSourceItem>,
    selectedId: String,
    select: (WatchlistSourceItem) -> Unit,
    key: (WatchlistSourceItem) -> Any,
    scope: LazyListScope,
) {
    scope.items(
        count = items.size,
        key = OledSourceKey(key, items),
        contentType = OledSourceContentType(OledSourceNoKey, items),
    ) { index -> OledSourceItem(index, items, selectedId, select) }
}

/** On a TV the first tab takes focus once, when it is first laid out. */
fun watchlistItemPositioned(
    isTvDevice: Boolean,
    firstTab: FocusRequester,
    focused: MutableState<Boolean>,
    coordinates: LayoutCoordinates,
): Any {
    // onGloballyPositioned fires on every layout change. The flag is set only when requestFocus
    // returns without throwing, so a failed request is retried on the next layout and a successful
    // one is never repeated. Non-TV devices never request focus.
    if (isTvDevice && !focused.value && coordinates.isAttached) {
        focused.value = runCatching { firstTab.requestFocus() }.isSuccess
    }
    return Unit
}

/** Shows the source [item] and closes the source drawer. */
fun selectSource(viewModel: WatchlistViewModel, sourcesOpen: MutableState<Boolean>, item: WatchlistSourceItem) {
    // The drawer is closed only after the view model has been told to switch, so the grid and the
    // source button pick up the new source on the same recomposition.
    viewModel.selectSource(item.id)
    sourcesOpen.value = false
}

/**
 * Brings card [index] into view when focus moves to another grid row: the row's start on a TV, the
 * card itself (animated) in touch mode. A newer reveal cancels the one pending.
 */
fun revealCard(
    touch: Boolean,
    scope: CoroutineScope,
    focusedGridRow: MutableState<Int>,
    revealJob: MutableState<Job?>,
    grid: LazyGridState,
    index: Int,
    columns: Int,
) {
    // Example: with 4 columns, index 9 is in row 2, and on a TV the grid scrolls to item 8, the
    // first card of that row. Coercing columns to at least 1 guards the division and the multiply
    // against zero or negative counts.
    val row = index / columns.coerceAtLeast(1)
    // Moving focus within the same row does no scrolling. The row is recorded before launching, so
    // repeated focus events on that row return here.
    if (focusedGridRow.value == row) return
    focusedGridRow.value = row
    // Cancelling the earlier job stops scrolls from piling up when focus moves quickly across
    // several rows.
    revealJob.value?.cancel()
    revealJob.value = scope.launch {
        if (touch) grid.animateScrollToItem(index) else grid.scrollToItem(row * columns.coerceAtLeast(1))
    }
}

/** A drawer row or tab: [text] with an optional icon, lit while [selected] or focused. */
@Composable
fun OledControl(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    leadingIcon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // Focus takes priority over selection: a focused control gets a TextPrimary background with
    // black text, and a selected one a 35%-alpha Pink background.
    var focused by remember { mutableStateOf(false) }
    val background = when {
        focused -> TextPrimary
        selected -> Pink.copy(alpha = 0.35f)
        else -> Color.Transparent
    }
    // The background is applied before the padding in the modifier chain, so the rounded fill
    // covers the padded area. The click target covers it too.
    Row(
        modifier
            .background(background, RoundedCornerShape(8.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val color = if (focused) Color.Black else TextPrimary
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null, tint = color, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = ZenvariaTypography.label, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A collection tile: its cover (or a plain panel) with the title over it. */
@Composable
fun OledCollection(item: WatchlistSourceItem, coverUrl: String?, width: Dp, onClick: () -> Unit) {
    // The tile is 12.dp narrower than its slot to make up for the 6.dp padding on each side. For
    // example, a 240.dp slot gives a 228.dp tile that is 128.25.dp tall at 16:9.
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .padding(6.dp)
            .width(width - 12.dp)
            .aspectRatio(16f / 9f)
            .background(BackgroundCard, RoundedCornerShape(10.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(10.dp))
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .testTag("library-collection-${item.id}"),
    ) {
        // A null or blank URL leaves just the BackgroundCard panel with the title.
        if (!coverUrl.isNullOrBlank()) {
            AsyncImage(model = coverUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        // Drawn after the image, so the title strip sits over the cover at the bottom on a 55%
        // black band.
        Text(
            item.title,
            style = ZenvariaTypography.label,
            maxLines = 2,
            modifier = Modifier.align(Alignment.BottomStart).background(Color.Black.copy(alpha = 0.55f)).fillMaxWidth().padding(8.dp),
        )
    }
}

/**
 * The library: tabs for the watchlist (with its source drawer: My Watchlist, catalogs, home
 * servers), collections, home-server libraries and the release calendar, over a grid of the
 * selected source that pages as it scrolls. A title opens its details; in My Watchlist a long
 * press, or a click in edit mode and a confirm, removes it.
 */
@Composable
fun WatchlistScreen(
    viewModel: WatchlistViewModel,
    calendarViewModel: ReleaseCalendarViewModel,
    currentProfile: Profile?,
    onNavigateToDetails: (MediaType, Int) -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToTv: () -> Unit,
    onNavigateToSettings: (String?) -> Unit,
    onSwitchProfile: () -> Unit,
) {
    // logos is kept as a State object and passed down, so only the code that reads its value is
    // recomposed when the logos change.
    val state by viewModel.uiState.collectAsState()
    val logos = viewModel.logos.collectAsState()
    val configuration = LocalConfiguration.current
    // The UI mode type is masked out of uiMode. Any type other than television counts as touch.
    val isTv = configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    val touch = !isTv
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val scope = rememberCoroutineScope()
    val grid = rememberLazyGridState()
    // Plain remember keeps these values across recompositions but not across the screen leaving
    // the composition or the activity being recreated.
    val calendarMode = remember { mutableStateOf(false) }
    val collections = remember { mutableStateOf(false) }
    val openedList = remember { mutableStateOf<String?>(null) }
    val sourcesOpen = remember { mutableStateOf(false) }
    val editMode = remember { mutableStateOf(false) }
    val removeTarget = remember { mutableStateOf<MediaItem?>(null) }
    val showRemoveDialog = remember { mutableStateOf(false) }
    val focusedPreviewKey = remember { mutableStateOf<String?>(null) }
    val focusedGridRow = remember { mutableStateOf(0) }
    val revealJob = remember { mutableStateOf<Job?>(null) }
    val firstTab = remember { FocusRequester() }
    val drawerFocus = remember { FocusRequester() }
    val firstTabFocused = remember { mutableStateOf(false) }
    val topIndex = remember { mutableIntStateOf(0) }
    // Recomputed on every recomposition. The home-server tab is offered only while the sources
    // include at least one HomeServer.
    val servers = state.sources.filterIsInstance<WatchlistSourceItem.HomeServer>()
    val library = HomeLibraryUiState(
        sections = LibrarySection.entries.filter { it != LibrarySection.HOME_SERVER || servers.isNotEmpty() },
        servers = servers,
    )
    val serverMode = state.serverMode
    // The priority order is calendar, then collections, then server mode, then the watchlist. For
    // example, collections set to true with serverMode also true shows the collections tab.
    val section = when {
        calendarMode.value -> LibrarySection.CALENDAR
        collections.value -> LibrarySection.COLLECTIONS
        serverMode -> LibrarySection.HOME_SERVER
        else -> LibrarySection.WATCHLIST
    }
    // Gates both the Edit button and remove-on-click. It is false in server mode even when the My
    // Watchlist id is selected.
    val myWatchlist = state.selectedSourceId == WatchlistSourceItem.MyWatchlist.id && !serverMode

    // A collection tile opens its list in the grid.
    LaunchedEffect(openedList.value) {
        // Clearing collections drops the section back to the watchlist or home-server tab, so the
        // selected list appears in the media grid.
        val id = openedList.value ?: return@LaunchedEffect
        collections.value = false
        viewModel.selectSource(id)
    }
    LaunchedEffect(sourcesOpen.value) {
        if (sourcesOpen.value) {
            // Waits one frame so the drawer's LazyColumn, which carries drawerFocus, is composed
            // before focus is requested. runCatching swallows a failed request.
            withFrameNanos {}
            runCatching { requestInitialFocus(drawerFocus) }
        }
    }
    // Every value the call reads is also a key, so the effect restarts with fresh values whenever
    // any of them changes instead of keeping the ones it first captured.
    LaunchedEffect(grid, calendarMode.value, collections.value, state.error, state.isLoading, state.isLoadingMore, state.hasMore, state.items, serverMode) {
        loadMoreOnScroll(grid, calendarMode.value, collections.value, state.error, state.isLoading, state.isLoadingMore, state.hasMore, state.items, serverMode, viewModel)
    }
    LaunchedEffect(grid, calendarMode.value, collections.value, state.items) {
        prefetchLogosOnScroll(grid, calendarMode.value, false, collections.value, viewModel, state.items)
    }
    // Keyed on the remembered holder, so this is set up once and disposed when the screen leaves
    // the composition.
    DisposableEffect(revealJob) { RevealJobDisposable(revealJob) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The observer is added for each lifecycle and view-model pair and handed to
    // ObserverDisposable when the effect is disposed.
    DisposableEffect(lifecycle, viewModel) {
        // Back from details the watchlist may have changed there.
        val observer = LifecycleEventObserver { _, event ->
            val current = viewModel.uiState.value
            // A load still running (the screen just opened) is not started again.
            if (event == Lifecycle.Event.ON_RESUME && !current.isLoading && current.selectedSourceId == WatchlistSourceItem.MyWatchlist.id) {
                // Selecting the already selected My Watchlist again is how the list is requested
                // anew.
                viewModel.selectSource(WatchlistSourceItem.MyWatchlist.id)
            }
        }
        lifecycle.addObserver(observer)
        ObserverDisposable(lifecycle, observer)
    }
    // Back closes the drawer first. With the drawer shut it leaves edit mode. When neither is open
    // the handler is disabled, so Back goes to whatever handles it outside this screen.
    BackHandler(enabled = sourcesOpen.value || editMode.value) {
        if (sourcesOpen.value) sourcesOpen.value = false else toggleEditMode(editMode, removeTarget)
    }

    // The second argument is ignored. In edit mode on My Watchlist a click stages the title for
    // the dialog instead of opening its details.
    val openItem: (MediaItem, String) -> Unit = { item, _ ->
        if (editMode.value && myWatchlist) {
            removeTarget.value = item
            showRemoveDialog.value = true
        } else {
            // OpenDetailsAction builds the action, and it is invoked at once.
            OpenDetailsAction(onNavigateToDetails, item)()
        }
    }

    // Box children are stacked in order, so the dialog and the toast composed after the column are
    // drawn over it.
    Box(Modifier.fillMaxSize().background(BackgroundDark)) {
        // The main screens' bottom bar stays over the library.
        Column(Modifier.fillMaxSize().padding(bottom = LocalBottomBarHeight.current)) {
            // The bar receives topIndex as a plain Int, and the key handler holds the
            // MutableIntState that moves it.
            LibraryTopBar(
                currentProfile = currentProfile,
                topIndex = topIndex.intValue,
                modifier = Modifier.onKeyEvent(
                    remember(isRtl, currentProfile) {
                        // Rebuilt only when isRtl or currentProfile changes. Otherwise the
                        // callbacks captured the first time are kept.
                        WatchlistTopBarKeyHandler(
                            isRtl, currentProfile, firstTab, onNavigateToHome, onNavigateToSearch,
                            onNavigateToTv, onNavigateToSettings, onSwitchProfile, topIndex,
                        )
                    }
                ),
            )
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Only the first tab gets firstTab. Test tags come from the lowercased enum name,
                // for example "library-tab-home_server".
                library.sections.forEachIndexed { index, tab ->
                    OledControl(
                        text = tab.title,
                        modifier = Modifier
                            .then(if (index == 0) Modifier.focusRequester(firstTab).onGloballyPositioned { watchlistItemPositioned(isTv, firstTab, firstTabFocused, it) } else Modifier)
                            .testTag("library-tab-${tab.name.lowercase()}"),
                        selected = tab == section,
                        onClick = { openLibrarySection(tab, viewModel, library, calendarMode, collections, openedList, sourcesOpen) },
                    )
                }
                // The source button falls back to the My Watchlist title while no source is
                // selected.
                if (section == LibrarySection.WATCHLIST || section == LibrarySection.HOME_SERVER) {
                    Spacer(Modifier.width(18.dp))
                    OledControl(
                        text = (state.selectedSource?.title ?: WatchlistSourceItem.MyWatchlist.title) + " ▾",
                        modifier = Modifier.testTag("library-source-button"),
                        selected = sourcesOpen.value,
                        onClick = { sourcesOpen.value = !sourcesOpen.value },
                    )
                    // The Edit/Done toggle exists only on My Watchlist, because removal applies
                    // only there.
                    if (myWatchlist) {
                        OledControl(
                            text = if (editMode.value) "Done" else "Edit",
                            selected = editMode.value,
                            onClick = { toggleEditMode(editMode, removeTarget) },
                        )
                    }
                }
            }
            when (section) {
                LibrarySection.CALENDAR -> LibraryCalendarPane(calendarViewModel, onNavigateToDetails)
                LibrarySection.COLLECTIONS -> CollectionsGrid(state, viewModel, openedList)
                else -> Row(Modifier.fillMaxSize()) {
                    if (sourcesOpen.value) {
                        val key: (WatchlistSourceItem) -> Any = { it.id }
                        // The selection handler is remembered per view model. The key lambda is
                        // created again on every recomposition.
                        val select = remember(viewModel) { SourceSelectHandler(viewModel, sourcesOpen) }
                        // The Catalogs group is listed before Home servers, and watchlistContent
                        // keeps that order.
                        val groups = linkedMapOf(
                            "Catalogs" to state.sources.filterIsInstance<WatchlistSourceItem.Catalog>(),
                            "Home servers" to servers,
                        )
                        LazyColumn(
                            Modifier.width(260.dp).fillMaxHeight().background(Color.Black).padding(8.dp).focusRequester(drawerFocus).testTag("library-sources"),
                        ) {
                            // My Watchlist is passed as the single ungrouped row, so it always
                            // heads the drawer.
                            watchlistContent(groups, listOf(WatchlistSourceItem.MyWatchlist), state.selectedSourceId, select, key, this)
                        }
                    }
                    // The grid gets edit mode only while My Watchlist is shown. editMode itself
                    // may still be true underneath when another source is showing.
                    MediaGrid(
                        state = state,
                        viewModel = viewModel,
                        grid = grid,
                        serverMode = serverMode,
                        touch = touch,
                        focusedPreviewKey = focusedPreviewKey,
                        focusedGridRow = focusedGridRow,
                        revealJob = revealJob,
                        scrollScope = scope,
                        onOpen = openItem,
                        logos = logos,
                        editMode = editMode.value && myWatchlist,
                    )
                }
            }
        }
        // Read into a local so the confirm lambda removes the title that was shown in the dialog.
        val target = removeTarget.value
        if (showRemoveDialog.value && target != null) {
            // Confirm runs the removal first and then clears the dialog state. Dismiss only clears
            // it.
            RemoveDialog(
                item = target,
                onConfirm = {
                    RemoveFromWatchlistAction(viewModel, target)()
                    dismissRemoveDialog(showRemoveDialog, removeTarget)
                },
                onDismiss = { dismissRemoveDialog(showRemoveDialog, removeTarget) },
            )
        }
        // The Toast is always composed. It is visible only while a message exists, and a null
        // message is turned into an empty string.
        Toast(
            message = state.toastMessage.orEmpty(),
            type = ToastType.SUCCESS,
            visible = state.toastMessage != null,
            onDismiss = remember(viewModel) { DismissToastAction(viewModel) },
        )
    }
}

@Composable
private fun LibraryTopBar(currentProfile: Profile?, topIndex: Int, modifier: Modifier) {
    // Lighting follows hasFocus, so the label at topIndex is lit only while the bar itself or a
    // child holds focus.
    var focused by remember { mutableStateOf(false) }
    val hasProfile = currentProfile != null
    // When a profile exists its name comes first, followed by one label for each SidebarItem entry
    // in enum order.
    val labels = (if (hasProfile) listOf(currentProfile!!.name) else emptyList()) + SidebarItem.entries.map { it.label() }
    Row(
        modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.hasFocus }
            .focusable()
            .padding(horizontal = 24.dp, vertical = 8.dp)
            .testTag("library-top-bar"),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        labels.forEachIndexed { index, label ->
            val lit = focused && index == topIndex
            // With a profile, label index 0 is the profile, so indices are shifted down by one.
            // Index 0 becomes -1, getOrNull gives null, and the profile is never marked current.
            // Only the Library label gets TextPrimary.
            val current = (if (hasProfile) index - 1 else index).let { SidebarItem.entries.getOrNull(it) } == SidebarItem.WATCHLIST
            Text(
                label,
                style = ZenvariaTypography.label,
                color = when {
                    lit -> Pink
                    current -> TextPrimary
                    else -> TextSecondary
                },
            )
        }
    }
}

/**
 * The when covers the enum exhaustively as an expression, so adding a SidebarItem entry will not
 * compile until it is given a label here.
 */
private fun SidebarItem.label(): String = when (this) {
    SidebarItem.SEARCH -> "Search"
    SidebarItem.HOME -> "Home"
    SidebarItem.MOVIES -> "Movies"
    SidebarItem.TV_SHOWS -> "TV Shows"
    SidebarItem.TV -> "Live TV"
    SidebarItem.WATCHLIST -> "Library"
    SidebarItem.SETTINGS -> "Settings"
}

@Composable
private fun CollectionsGrid(state: WatchlistUiState, viewModel: WatchlistViewModel, openedList: MutableState<String?>) {
    // Collections are the catalog sources whose config isCollection accepts.
    val tiles = state.sources.filter { it is WatchlistSourceItem.Catalog && isCollection(it.config) }
    BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
        if (tiles.isEmpty()) {
            Text("No collections yet", style = ZenvariaTypography.body, color = TextSecondary, modifier = Modifier.align(Alignment.Center))
            // With no tiles the grid is not built at all.
            return@BoxWithConstraints
        }
        // The number of columns is the width divided by 240.dp, rounded down and at least 1. For
        // example, 1000.dp gives 4 columns of 250.dp each.
        val columns = (maxWidth / 240.dp).toInt().coerceAtLeast(1)
        val width = maxWidth / columns
        // Remembered on tiles and width. The view model and openedList captured the first time are
        // kept.
        val content = remember(tiles, width) { WatchlistItemContent(tiles, viewModel, width, openedList) }
        LazyVerticalGrid(columns = GridCells.Fixed(columns), modifier = Modifier.fillMaxSize()) {
            items(
                count = tiles.size,
                key = WatchlistItemsKeyFunction({ it.id }, tiles),
                contentType = WatchlistItemsContentTypeFunction(DefaultItemKey, tiles),
            ) { index -> content(this, index) }
        }
    }
}

@Composable
private fun MediaGrid(
    state: WatchlistUiState,
    viewModel: WatchlistViewModel,
    grid: LazyGridState,
    serverMode: Boolean,
    touch: Boolean,
    focusedPreviewKey: MutableState<String?>,
    focusedGridRow: MutableState<Int>,
    revealJob: MutableState<Job?>,
    scrollScope: CoroutineScope,
    onOpen: (MediaItem, String) -> Unit,
    logos: androidx.compose.runtime.State<Map<String?, String?>>,
    editMode: Boolean,
) {
    BoxWithConstraints(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
        // Loading is checked first, so even a list already on screen is replaced by the indicator
        // while isLoading is true. An error is shown only when there are no items; with items
        // present the grid is drawn and the error is not shown.
        when {
            state.isLoading -> LoadingIndicator(modifier = Modifier.align(Alignment.Center))
            state.error != null && state.items.isEmpty() ->
                Text(state.error, style = ZenvariaTypography.body, color = TextSecondary, modifier = Modifier.align(Alignment.Center))
            state.items.isEmpty() ->
                Text("Nothing here yet", style = ZenvariaTypography.body, color = TextSecondary, modifier = Modifier.align(Alignment.Center))
            else -> {
                // At least 2 columns. For example, a 360.dp width gives 1.8, which rounds down to
                // 1 and is raised to 2 columns of 180.dp each.
                val columns = (maxWidth / 200.dp).toInt().coerceAtLeast(2)
                val width = maxWidth / columns
                val items = state.items
                // Built on every recomposition, unlike the remembered content of the collections
                // grid.
                val content = WatchlistMediaItemContent(
                    items, false, viewModel, width, state, serverMode, focusedPreviewKey, touch, focusedGridRow,
                    revealJob, scrollScope, grid, columns, onOpen, logos,
                )
                Column(Modifier.fillMaxSize()) {
                    if (editMode) {
                        Text("Select a title to remove it", style = ZenvariaTypography.caption, modifier = Modifier.padding(6.dp))
                    }
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        state = grid,
                        modifier = Modifier.fillMaxSize().testTag("library-grid"),
                    ) {
                        // Keys come from libraryPreviewKey and must be unique across the list, or
                        // the lazy grid throws.
                        items(
                            count = items.size,
                            key = WatchlistItemsIndexedKeyFunction({ _, item -> libraryPreviewKey(item) }, items),
                            contentType = WatchlistItemsIndexedContentTypeFunction(items),
                        ) { index -> content(this, index) }
                        // The loading-more item takes a single grid cell after the last card.
                        if (state.isLoadingMore) {
                            item(key = "loading-more") { LoadingIndicator(size = 28.dp, modifier = Modifier.padding(12.dp)) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RemoveDialog(item: MediaItem, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // This handler is composed after the screen's own, so while the dialog is open Back dismisses
    // it.
    BackHandler(onBack = onDismiss)
    val confirm = remember { FocusRequester() }
    // Focus moves to Remove on the dialog's first composition. A failed request is swallowed and
    // leaves focus where it was.
    LaunchedEffect(Unit) { runCatching { confirm.requestFocus() } }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        Column(Modifier.background(BackgroundCard, RoundedCornerShape(16.dp)).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Remove ${item.title} from My Watchlist?", style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only the confirm button has a FocusRequester. Cancel is reached by moving focus.
                OledControl("Remove", Modifier.focusRequester(confirm), onClick = onConfirm)
                OledControl("Cancel", onClick = onDismiss)
            }
        }
    }
}
