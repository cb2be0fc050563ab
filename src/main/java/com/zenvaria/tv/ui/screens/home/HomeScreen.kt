/*
 * Builds the home screen in two layouts. A billboard layout stacks the rows layer under the top
 * bar when that setting is on and rows exist; otherwise a top bar, a text hero and the rows are
 * stacked, with rows driven by focus on a TV and by touch on a phone. Every key goes through
 * onPreviewKeyEvent into HomeInputKeyHandler, which changes one shared HomeFocusState. The top
 * bar, rows and effects read that state to draw focus, scroll and pick the hero. Rows are the view
 * model's rows filtered by tab mode, then by the kids filter. The top-level helpers define which
 * items are reachable, where the View All tile sits, card keys, row order, and how Back, focus
 * loss and lifecycle events end.
 */
@file:JvmName("HomeScreenKt")

package com.zenvaria.tv.ui.screens.home

import android.content.res.Configuration
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.AppTopBarHeight
import com.zenvaria.tv.ui.components.AppUpdateModal
import com.zenvaria.tv.ui.components.ContextAction
import com.zenvaria.tv.ui.components.LocalBottomBarHeight
import com.zenvaria.tv.ui.components.ContextMenu
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import kotlinx.coroutines.Job
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

/** How long Back must be held on home to return it to its start. */
const val BACK_HOLD_TO_HOME_MS: Long = 600L

/** A focus move closer than this to the last one counts as fast scrolling. */
private const val HERO_FAST_SCROLL_MS = 250L
/**
 * Height handed to the billboard drawn above the rows while the hero is focused in the billboard
 * layout.
 */
private val NETFLIX_BILLBOARD_HEIGHT = 200.dp

/** A kids profile's row with fewer allowed cards than this loads its next page. */
private const val KIDS_MIN_VISIBLE_CARDS = 6

/**
 * The home screen: the top bar, the hero of the focused title and the rows. The remote moves
 * through them with [HomeInputKeyHandler]; select opens a title, a long select or Menu its
 * context menu, the View All tile its category page.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    hasProfile: Boolean,
    onNavigateToDetails: (MediaType, Int, Int?, Int?) -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToWatchlist: () -> Unit,
    onNavigateToTv: (categoryId: String?, streamId: String?) -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToCategory: (String) -> Unit,
    onNavigateToCollection: (String) -> Unit,
    onSwitchProfile: () -> Unit,
    onExitApp: () -> Unit,
    onNavigateToPlayer: (MediaItem) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // A single instance for the screen's lifetime: the key handler writes it and the top bar, rows
    // and effects read it, so replacing it would drop the focus position.
    val focusState = remember { HomeFocusState() }
    // Carries one Back press across its down, hold and release; finishBackPress releases it and
    // onFocusStateChanged cancels it.
    val backPress = remember { HomeBackPress() }
    val dpadRepeatGate = remember { ArvioDpadRepeatGate() }
    val backScope = rememberCoroutineScope()
    // Holds the coroutine that watches for a long Back press; finishBackPress and
    // onFocusStateChanged cancel it so a hold cannot fire after the press ended.
    val backHoldJob = remember { mutableStateOf<Job?>(null) }
    val selectPressedInHome = remember { mutableStateOf(false) }
    val selectDownAtMs = remember { mutableLongStateOf(0L) }
    // A deadline on the elapsed-realtime clock: finishBackPress sets it to 300 ms after a release
    // and passes it on through the key handler.
    val suppressNativeBackUntil = remember { mutableLongStateOf(0L) }
    // Sends focus to the first card of the first row and increments scrollResetRequest. HomeRows
    // and ContentRow key their scroll effects on that counter, so the lists scroll back even when
    // both indices were already 0 and would not restart the effects.
    val returnHomeToStart = rememberUpdatedState {
        focusState.isSidebarFocused = false
        focusState.currentRowIndex = 0
        focusState.currentItemIndex = 0
        focusState.scrollResetRequest++
        Unit
    }
    // Read during composition so the tab mode can key the filtered row list below.
    val tabMode = HomeTabState.getMode()
    // A kids profile sees only the titles its age level allows; rows left too short load their next page.
    val kidsFilter = viewModel.kidsContentFilter.state.collectAsState()
    // Recomputed only when the source rows, the tab mode or the kids filter state change. The tab
    // filter runs first, then the kids filter on what remains.
    val categories = remember(uiState.categories, tabMode, kidsFilter.value) {
        @Suppress("UNCHECKED_CAST")
        viewModel.kidsContentFilter.filterCategories(HomeTabState.filterCategories(uiState.categories) as List<Category>, kidsFilter.value)
    }
    // Works on the unfiltered rows and reruns when they or the filter change. Each row that fails
    // the KIDS_MIN_VISIBLE_CARDS check asks for its next page, and the new page reruns this effect
    // until the row has enough or stops paging.
    LaunchedEffect(uiState.categories, kidsFilter.value) {
        uiState.categories.filter { KidsPaging.needsMore(it.items, kidsFilter.value, KIDS_MIN_VISIBLE_CARDS) }.forEach { viewModel.loadNextPage(it.id) }
    }
    // Effects started once below read the newest filtered rows through this State instead of
    // restarting on every change.
    val latestDisplayCategories = rememberUpdatedState(categories)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val homeView = LocalView.current
    // Masking with UI_MODE_TYPE_MASK keeps only the device-type bits, so the night-mode bits
    // cannot break the television check. The bitwise and binds tighter than the equality test.
    val isTv = LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    val focusRequester = remember { FocusRequester() }

    // Takes focus once on entry so key events reach the Box; runCatching absorbs the exception
    // requestFocus throws when the requester is not attached yet.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    // focusState never changes identity, so this effect and the next one run for the screen's
    // whole lifetime and read rows only through latestDisplayCategories.
    LaunchedEffect(focusState) { rowPreloadEffect(true, focusState, viewModel, latestDisplayCategories) }
    LaunchedEffect(focusState) { homeBackgroundWork(true, focusState, viewModel, latestDisplayCategories) }

    // The long-press / Menu menu of a card: its title and what can be done with it.
    val contextMenuItem = remember { mutableStateOf<MediaItem?>(null) }
    val menuItem = contextMenuItem.value
    // Keyed on whether a menu is open, so it restarts only when the menu opens or closes. On close
    // it takes focus back to the Box so the remote reaches the key handler again.
    LaunchedEffect(menuItem == null) { if (menuItem == null) runCatching { focusRequester.requestFocus() } }
    // The Netflix-style home (a setting): a billboard over the rows, picked from the Top 10 / trending rows.
    val netflixHome = uiState.netflixStyleHome
    // The item itself is held with plain remember while its key is held with rememberSaveable;
    // both go to billboardSelectionEffect, which reruns when the layout setting or the rows
    // change.
    val billboardItem = remember { mutableStateOf<MediaItem?>(null) }
    val billboardKey = rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(netflixHome, categories) { billboardSelectionEffect(netflixHome, categories, viewModel, billboardItem, kidsFilter, billboardKey) }
    val billboard = billboardItem.value
    // Keyed on whether a billboard exists, not on which one, so focus lands on the billboard once
    // when it first appears, and only if the user has not moved yet.
    LaunchedEffect(netflixHome, billboard != null) {
        if (netflixHome && billboard != null && !focusState.userHasNavigated) focusState.isHeroFocused = true
    }
    // Built only in the billboard layout; null tells the key handler and the layout below to use
    // the standard rows. A fetched rating replaces the billboard's rating only when the item's own
    // rating is blank: an item with rating "" and a stored "7.8" under "<mediaType>_<id>" shows
    // 7.8. The billboard trailer plays only with autoplay on and the hero matching the billboard.
    // Delay seconds become milliseconds (3 gives 3000), and sound on or off gives volume 1 or 0.
    val netflix = if (!netflixHome) null else NetflixHomeContent(
        // The rating fetched ahead for the billboard's titles (HomeViewModel.onCatalogRowsChanged).
        billboardItem = billboard?.let { item ->
            viewModel.cardImdbRatings["${item.mediaType}_${item.id}"]?.takeIf { item.imdbRating.isBlank() }
                ?.let { item.copy(imdbRating = it) } ?: item
        },
        billboardLogoUrl = billboard?.let { uiState.cardLogoUrls["${it.mediaType}_${it.id}"] },
        billboardTrailerKey = uiState.heroTrailerUrl?.takeIf { uiState.trailerAutoPlay && billboard != null && isSameHomeHero(uiState.heroItem, billboard) },
        featuredItem = uiState.heroItem,
        cardTrailerKey = uiState.heroTrailerUrl?.takeIf { uiState.trailerInCards },
        cardTrailerDelayMs = uiState.trailerDelaySeconds * 1000L,
        trailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
    )
    val updateStatus = uiState.appUpdateStatus
    // The dialog needs both the flag and a status; the null check also lets the status be passed
    // as non-null further down.
    val showUpdateDialog = uiState.showAppUpdateDialog && updateStatus != null
    // Rebuilt on each recomposition, so it always sees the current rows, focus and menu state.
    // While the update dialog or a context menu is open it is told a menu is open and leaves keys
    // to that overlay. This screen passes no trailer, so trailerIsPlaying is false and the stop
    // callback does nothing.
    val keyHandler = HomeInputKeyHandler(
        isContextMenuOpen = showUpdateDialog || menuItem != null,
        homeView = homeView,
        trailerIsPlaying = false,
        onTrailerStop = {},
        backPress = backPress,
        backScope = backScope,
        dpadRepeatGate = dpadRepeatGate,
        focusState = focusState,
        categories = categories,
        categoryHasMoreMap = uiState.categoryHasMore,
        netflix = netflix,
        isRtl = isRtl,
        onBillboardOpen = { item, play -> if (play) onNavigateToPlayer(item) else onNavigateToDetails(item.mediaType, item.id, null, null) },
        onOpenContextMenu = { item, _ -> contextMenuItem.value = item },
        hasProfile = hasProfile,
        onSwitchProfile = onSwitchProfile,
        onNavigateToSearch = onNavigateToSearch,
        onNavigateToWatchlist = onNavigateToWatchlist,
        onNavigateToTv = onNavigateToTv,
        onNavigateToSettings = onNavigateToSettings,
        onExitApp = onExitApp,
        onNavigateToCategory = onNavigateToCategory,
        returnHomeToStart = returnHomeToStart,
        backHoldJob = backHoldJob,
        selectPressedInHome = selectPressedInHome,
        selectDownAtMs = selectDownAtMs,
        suppressNativeBackUntil = suppressNativeBackUntil,
        maxSidebarIndex = topBarMaxIndex(hasProfile),
        isSportsHomeItem = viewModel::isSportsHomeItem,
        onSportsHomeItemClick = { onNavigateToTv(null, null) },
        onNavigateToCollection = onNavigateToCollection,
        onNavigateToDetails = onNavigateToDetails,
    )

    // Focus resting on a card makes it the hero (after a short wait while the remote moves fast).
    val focusedItem = categories.getOrNull(focusState.currentRowIndex)?.items?.getOrNull(focusState.currentItemIndex)
    // As a data class the snapshot compares by value, so the effect below restarts only when one
    // of its five fields changes. The focused key is empty while the top bar has focus or no card
    // sits at the indices.
    val heroSnapshot = HomeFocusedHeroSnapshot(
        heroFocused = focusState.isHeroFocused,
        focusedItemKey = focusedItem?.takeIf { !focusState.isSidebarFocused }?.let(::homeRowItemKey).orEmpty(),
        heroItemKey = uiState.heroItem?.let(::homeRowItemKey),
        rowIndex = focusState.currentRowIndex,
        itemIndex = focusState.currentItemIndex,
    )
    // HERO_FAST_SCROLL_MS (250 ms) is the gap between focus moves under which the move counts as
    // fast scrolling for the hero change.
    LaunchedEffect(heroSnapshot) { heroFocusSnapshotAction(heroSnapshot, focusState, HERO_FAST_SCROLL_MS, viewModel, latestDisplayCategories) }
    // A hero the kids filter does not allow becomes null, so HomeHero draws an empty block of the
    // same height.
    val hero = (HomeTabState.resolveHero(uiState.heroItem, categories) as MediaItem?)?.takeIf { kidsFilter.value.allows(it) }

    // A card clicked (touch, mouse) opens what the select key opens.
    val openItem: (MediaItem) -> Unit = { item ->
        onMediaItemSelected(viewModel::isSportsHomeItem, { onNavigateToTv(null, null) }, onNavigateToTv, onNavigateToCollection, onNavigateToDetails, item)
    }

    // topBarFocusedItem yields null for the profile-switch entry. Home, Movies and TV Shows switch
    // the tab mode to 0, 1 and 2, which the row list reads back through HomeTabState.getMode().
    val onTopBarSelect: (Int) -> Unit = { index ->
        when (topBarFocusedItem(index, hasProfile)) {
            null -> onSwitchProfile()
            SidebarItem.SEARCH -> onNavigateToSearch()
            SidebarItem.HOME -> HomeTabState.setMode(0)
            SidebarItem.MOVIES -> HomeTabState.setMode(1)
            SidebarItem.TV_SHOWS -> HomeTabState.setMode(2)
            SidebarItem.TV -> onNavigateToTv(null, null)
            SidebarItem.WATCHLIST -> onNavigateToWatchlist()
            SidebarItem.SETTINGS -> onNavigateToSettings()
        }
    }

    // The Box holds the focus requester and is focusable itself, so onPreviewKeyEvent sees every
    // remote key before any child does.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { event ->
                // Back from the remote closes an open menu or dialog (the key handler leaves keys to them).
                if (event.key == Key.Back && (menuItem != null || showUpdateDialog)) {
                    // Both the down and the up of Back are consumed while an overlay is open, but
                    // only the up closes it. That way the down never reaches the key handler and
                    // never starts a Back press. The menu closes before the update dialog when
                    // both are open.
                    if (event.type == KeyEventType.KeyUp) {
                        if (menuItem != null) contextMenuItem.value = null else viewModel.dismissAppUpdateDialog()
                    }
                    true
                } else {
                    // A null from the key handler means it ignored the key; that is reported as
                    // not consumed so the key can travel on.
                    keyHandler(event) ?: false
                }
            }
            .focusable()
    ) {
        // With no rows the billboard layout is skipped, so the standard layout can show the
        // loading or empty message.
        if (netflix != null && categories.isNotEmpty()) {
            // The billboard is composed only while the hero has focus; moving into the rows
            // removes it.
            if (focusState.isHeroFocused) {
                Column(Modifier.fillMaxWidth().padding(top = AppTopBarHeight + 6.dp)) {
                    netflixTvHomeBillboard(
                        netflix.billboardItem, netflix.billboardLogoUrl, netflix.billboardTrailerKey, netflix.trailerVolume,
                        focusState, 960.dp, NETFLIX_BILLBOARD_HEIGHT,
                    )
                }
            }
            // This screen passes empty maps for episode progress and hero keys, and no-op
            // callbacks for the backdrop and channel-header focus events.
            NetflixTvHomeRowsLayer(
                categories = categories,
                episodeProgressByMediaKey = emptyMap(),
                focusState = focusState,
                railInset = 32.dp,
                focusedHeroMediaKeys = emptyMap(),
                usingIptvFallback = false,
                onHeroBackdropFocused = {},
                onChannelHeaderFocused = {},
                playerContent = netflix,
                showHeroTitleOnIptvChannel = { viewModel.isIptvItem(it) || viewModel.isCollectionItem(it) || viewModel.isSportsHomeItem(it) },
                onLogoClick = openItem,
                categoryHasMoreMap = uiState.categoryHasMore,
                cardLogoUrls = uiState.cardLogoUrls,
                onLoadMoreCategory = { viewModel.loadNextPage(it.id) },
                onViewAllCategory = { onNavigateToCategory(it.id) },
                smoothScrolling = uiState.smoothScrolling,
            )
            // Drawn after the rows layer so it sits on top of it in the Box.
            HomeTopBar(focusState, hasProfile, isTv) { index -> onTopBarSelect(index) }
        } else Column(Modifier.fillMaxSize()) {
            HomeTopBar(focusState, hasProfile, isTv) { index -> onTopBarSelect(index) }
            HomeHero(hero)
            // Rows win whenever any survive the filters. Otherwise loading shows while the view
            // model is loading or any unfiltered item still has an unknown kids rating, and only
            // then the error or the empty text.
            when {
                categories.isNotEmpty() -> HomeRows(
                    categories, uiState, focusState,
                    onLoadMore = { viewModel.loadNextPage(it.id) },
                    onViewAll = { onNavigateToCategory(it.id) },
                    onItemClick = openItem,
                    isTv = isTv,
                    onItemLongClick = { item, _ -> contextMenuItem.value = item },
                )
                // A kids profile's rows wait for their titles' ratings.
                uiState.isLoading || uiState.categories.any { row -> row.items.any { kidsFilter.value.isUnknown(it) } } -> HomeMessage(stringResource(R.string.home_loading))
                else -> HomeMessage(uiState.error ?: stringResource(R.string.home_empty))
            }
        }
        // Always composed, with visibility taken from menuItem. Any action id other than "play"
        // opens details at the next episode; season and episode are null when there is none.
        // onAction does not clear menuItem, only onDismiss does.
        ContextMenu(
            visible = menuItem != null,
            title = menuItem?.title.orEmpty(),
            actions = homeContextActions,
            onAction = { action ->
                val item = menuItem ?: return@ContextMenu
                when (action.id) {
                    "play" -> onNavigateToPlayer(item)
                    else -> onNavigateToDetails(item.mediaType, item.id, item.nextEpisode?.seasonNumber, item.nextEpisode?.episodeNumber)
                }
            },
            onDismiss = { contextMenuItem.value = null },
        )
        if (showUpdateDialog && updateStatus != null) {
            // No release notes are given here.
            AppUpdateModal(
                status = updateStatus,
                releaseNotes = "",
                onDownload = viewModel::downloadAppUpdate,
                onInstall = viewModel::installAppUpdateOrRequestPermission,
                onDismiss = viewModel::dismissAppUpdateDialog,
            )
        }
    }
}

/**
 * The top bar: on a TV every destination (the remote moves through it from the first row); on a
 * phone, where the bottom bar holds the destinations, only the profile switch.
 */
@Composable
private fun HomeTopBar(focusState: HomeFocusState, hasProfile: Boolean, isTv: Boolean, onSelect: (Int) -> Unit) {
    // The entry of the current tab uses primary text color even when the top bar has no focus.
    val selected = HomeTabState.selectedItem()
    Row(
        Modifier.fillMaxWidth().height(AppTopBarHeight).padding(horizontal = 32.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // On a TV every index up to topBarMaxIndex is shown; on a phone only index 0 with a
        // profile, and nothing without one.
        val indices = if (isTv) 0..topBarMaxIndex(hasProfile) else if (hasProfile) 0..0 else IntRange.EMPTY
        indices.forEach { index ->
            val item = topBarFocusedItem(index, hasProfile)
            // A null item is the profile-switch entry and gets its own label.
            val label = if (item == null) stringResource(R.string.nav_switch_profile) else stringResource(sidebarLabel(item))
            // The highlight needs both top-bar focus and a matching index, so the remembered index
            // stays unlit while focus is in the rows.
            val focused = focusState.isSidebarFocused && focusState.sidebarFocusIndex == index
            Text(
                text = label,
                color = if (focused || item == selected) TextPrimary else TextSecondary,
                modifier = Modifier
                    .background(if (focused) Color.White.copy(alpha = 0.2f) else Color.Transparent, RoundedCornerShape(8.dp))
                    .clickable { onSelect(index) }
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * Used as an expression over an enum without else, so adding a SidebarItem value fails to compile
 * until it gets a label here.
 */
private fun sidebarLabel(item: SidebarItem): Int = when (item) {
    SidebarItem.SEARCH -> R.string.nav_search
    SidebarItem.HOME -> R.string.nav_home
    SidebarItem.MOVIES -> R.string.home_tab_movies
    SidebarItem.TV_SHOWS -> R.string.home_tab_tv_shows
    SidebarItem.TV -> R.string.nav_tv
    SidebarItem.WATCHLIST -> R.string.nav_watchlist
    SidebarItem.SETTINGS -> R.string.nav_settings
}

/**
 * The ids are what the menu's onAction matches: "play" opens the player and every other id opens
 * details.
 */
private val homeContextActions = listOf(
    ContextAction("play", R.string.home_play, Icons.Default.PlayArrow),
    ContextAction("details", R.string.details, Icons.Default.Info),
)

@Composable
private fun HomeHero(hero: MediaItem?) {
    // A fixed 150 dp height keeps the rows from moving as the hero changes or is null.
    Column(Modifier.fillMaxWidth().height(150.dp).padding(horizontal = 32.dp, vertical = 8.dp)) {
        if (hero != null) {
            Text(hero.title, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Blank parts are dropped before joining: year "2021" and rating "7.5" give "2021 ·
            // 7.5"; two blanks give "" and no line.
            val facts = listOf(hero.year, hero.rating).filter { it.isNotBlank() }.joinToString(" · ")
            if (facts.isNotEmpty()) Text(facts, color = TextSecondary, maxLines = 1)
            if (hero.overview.isNotBlank()) {
                Text(hero.overview, color = TextSecondary, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.width(560.dp))
            }
        }
    }
}

@Composable
private fun HomeRows(
    categories: List<Category>,
    uiState: HomeUiState,
    focusState: HomeFocusState,
    onLoadMore: (Category) -> Unit,
    onViewAll: (Category) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    isTv: Boolean,
    onItemLongClick: (MediaItem, Boolean) -> Unit,
) {
    // Restarts on a row change or a scroll reset and clamps the index into the rows, so a stale
    // index after rows shrink still scrolls to a real row.
    val listState = rememberLazyListState()
    LaunchedEffect(focusState.currentRowIndex, focusState.scrollResetRequest) {
        if (categories.isNotEmpty()) listState.animateScrollToItem(focusState.currentRowIndex.coerceIn(0, categories.lastIndex))
    }
    // "Trailers in cards": the focused card grows and plays the trailer of the hero, which follows it.
    val focusedIsHero = categories.getOrNull(focusState.currentRowIndex)?.items?.getOrNull(focusState.currentItemIndex)?.let { isSameHomeHero(uiState.heroItem, it) } == true
    // A card trailer needs the trailers-in-cards setting and the focused card to be the hero; the
    // key is then handed only to the focused row.
    val cardTrailerKey = uiState.heroTrailerUrl?.takeIf { uiState.trailerInCards && focusedIsHero }
    // The bottom padding is the bottom bar's height, so the last row can scroll clear of that bar.
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = LocalBottomBarHeight.current)) {
        // Rows are keyed by category id, so a row keeps its own scroll and state when rows above
        // it are added or removed.
        itemsIndexed(categories, key = { _, category -> category.id }) { rowIndex, category ->
            val rowFocused = !focusState.isSidebarFocused && focusState.currentRowIndex == rowIndex
            // A category missing from the map counts as having no more pages, which also hides its
            // View All tile.
            val hasMore = uiState.categoryHasMore[category.id] == true
            // On a phone the rows are touched: a tap opens a card, a long press its menu.
            if (!isTv) {
                // Placeholders are dropped before keys are made, so keys and cards line up one to
                // one.
                val items = navigableHomeItems(category.items)
                val portrait = category.isPortrait(false)
                Column(Modifier.padding(vertical = 6.dp)) {
                    Text(category.title, color = TextPrimary, modifier = Modifier.padding(start = 16.dp, bottom = 6.dp))
                    // Row kinds are told apart by id or title: the "continue_watching" id, a title
                    // containing "Top 10" (any case) and the "collection_row_" id prefix. Portrait
                    // cards are 110 dp wide and landscape ones 200 dp.
                    LazyRow(
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        content = MobileHomeRowsLayerBuilder(
                            items, stableHomeRowItemKeys(category.id, items), category.id == "continue_watching",
                            category.title.contains("Top 10", ignoreCase = true), category.id.startsWith("collection_row_"),
                            uiState.cardLogoUrls, portrait, if (portrait) 110.dp else 200.dp, category,
                            homeRowSupportsViewAll(category, hasMore), hasMore, onItemClick, onItemLongClick,
                        ) { onViewAll(category) },
                    )
                }
            } else ContentRow(
                category = category, scrollResetVersion = focusState.scrollResetRequest, cardLogoUrls = uiState.cardLogoUrls,
                isRowFocused = rowFocused, isPortrait = false, contentStartPadding = 32.dp, hasMore = hasMore,
                smoothScrolling = uiState.smoothScrolling, onLoadMore = { onLoadMore(category) },
                hasViewAll = homeRowSupportsViewAll(category, hasMore), onViewAll = { onViewAll(category) },
                focusedItemIndex = focusState.currentItemIndex, isHandoffPending = false,
                onItemClick = onItemClick, onItemFocused = { _, _ -> },
                trailerKey = cardTrailerKey?.takeIf { rowFocused }, trailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
                trailerDelayMs = uiState.trailerDelaySeconds * 1000L,
            )
        }
    }
}

/**
 * One row of cards: its title, the cards (a Top 10 row carries rank ribbons) and, when the row
 * pages, a View All tile after the last card. Given [trailerKey], the focused card grows and plays it.
 */
@Composable
fun ContentRow(
    category: Category,
    scrollResetVersion: Int,
    cardLogoUrls: Map<String, String>,
    isRowFocused: Boolean,
    isPortrait: Boolean,
    contentStartPadding: Dp,
    hasMore: Boolean,
    smoothScrolling: Boolean,
    onLoadMore: () -> Unit,
    hasViewAll: Boolean,
    onViewAll: () -> Unit,
    focusedItemIndex: Int,
    isHandoffPending: Boolean,
    onItemClick: (MediaItem) -> Unit,
    onItemFocused: (MediaItem, Int) -> Unit,
    trailerKey: String? = null,
    trailerVolume: Float = 0f,
    trailerDelayMs: Long = 0L,
) {
    // Indices here count only non-placeholder items, matching how the focus state counts them.
    val items = navigableHomeItems(category.items)
    val rowState = rememberLazyListState()
    val posterMode = category.isPortrait(isPortrait)
    // Only the focused row scrolls. Its target is the focused index capped at items.size, which is
    // the View All tile's index: with 20 items and index 25 the target is 20. A negative index
    // gives 0. Unfocused rows return early and keep their scroll position.
    LaunchedEffect(isRowFocused, focusedItemIndex, scrollResetVersion) {
        val target = if (isRowFocused && focusedItemIndex >= 0) focusedItemIndex.coerceAtMost(items.size) else if (isRowFocused) 0 else return@LaunchedEffect
        // The smooth-scrolling setting chooses between an animated and an instant jump.
        if (smoothScrolling) rowState.animateScrollToItem(target) else rowState.scrollToItem(target)
    }
    // Wrapping the callbacks in State lets the item content built below call the newest ones
    // without being rebuilt when the lambdas change.
    val latestOnItemFocused = rememberUpdatedState(onItemFocused)
    val latestOnItemClick = rememberUpdatedState(onItemClick)
    val railFocusOverlayActive = rememberUpdatedState(isHandoffPending)
    Column(Modifier.padding(vertical = 6.dp)) {
        Text(category.title, color = TextPrimary, modifier = Modifier.padding(start = contentStartPadding, bottom = 6.dp))
        LazyRow(
            state = rowState,
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = contentStartPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Built each time the row content runs, with the same list as both items and items to
            // render. Cards are 120 wide in poster mode and 210 otherwise. Autoplay is allowed no
            // earlier than the current elapsed time plus the delay, so a 3000 ms delay holds the
            // trailer for 3 s.
            val itemContent = ContentRowItemsIndexedLambda(
                items = items, effectiveCategoryHasMore = hasMore, itemsToRender = items, onLoadMore = onLoadMore,
                isCurrentRow = isRowFocused, focusedCardIndex = focusedItemIndex,
                isRanked = category.title.contains("Top 10", ignoreCase = true), isCollectionRow = category.id.startsWith("collection_row_"),
                cardLogoUrls = cardLogoUrls, hasFeaturedCard = trailerKey != null, featuredExpanded = isRowFocused,
                itemWidth = if (posterMode) 120f else 210f, effectivePosterMode = posterMode, featuredTrailerKey = trailerKey.orEmpty(),
                featuredTrailerVolume = trailerVolume, autoplayNotBeforeMs = SystemClock.elapsedRealtime() + trailerDelayMs, isFastScrolling = false,
                isContinueWatching = category.id == "continue_watching", latestOnItemFocused = latestOnItemFocused,
                latestOnItemClick = latestOnItemClick, railFocusOverlayActive = railFocusOverlayActive,
            )
            itemsIndexed(items, key = { _, item -> homeRowItemKey(item) }) { index, _ -> itemContent(this, index) }
            // The tile is focused when the focused index equals items.size, the same index
            // homeRowViewAllIndex reports for it.
            if (hasViewAll) {
                item(key = "view_all") {
                    HomeViewAllCard(120.dp, !posterMode, isRowFocused && focusedItemIndex == items.size, false, onViewAll)
                }
            }
        }
    }
}

/** The View All tile at the end of a paging row. */
@Composable
fun HomeViewAllCard(width: Dp, isWide: Boolean, isFocused: Boolean, isCompact: Boolean, onClick: () -> Unit) {
    // Wide or compact tiles are 118 dp tall and the others 180 dp; focus raises the white fill
    // from 8 % to 30 % opacity.
    Box(
        Modifier
            .width(width).height(if (isWide || isCompact) 118.dp else 180.dp)
            .background(if (isFocused) Color.White.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Text(stringResource(R.string.home_view_all), color = TextPrimary) }
}

@Composable
private fun HomeMessage(text: String) {
    Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
        Text(text, color = TextSecondary)
    }
}

// ---- row and item helpers ---------------------------------------------------------------------

/** An item that opens something: not a loading placeholder and not a blank card. */
fun isActionableHomeItem(item: MediaItem): Boolean = !item.isPlaceholder && (item.id != 0 || item.status != null)

/** The items the D-pad can reach in a row. */
fun navigableHomeItems(items: List<MediaItem>): List<MediaItem> = items.filter { !it.isPlaceholder }

/**
 * Counts only non-placeholder items, so itemIndex is a D-pad index. A row or index out of range
 * gives null.
 */
fun getFocusedItem(categories: List<Category>, rowIndex: Int, itemIndex: Int): MediaItem? =
    categories.getOrNull(rowIndex)?.items?.let(::navigableHomeItems)?.getOrNull(itemIndex)

/**
 * An empty row gives lastIndex -1, which is raised to 0, so the result is 0; with 5 items, index 9
 * becomes 4.
 */
fun clampHomeItemIndex(items: List<MediaItem>, index: Int): Int =
    index.coerceIn(0, navigableHomeItems(items).lastIndex.coerceAtLeast(0))

/** Rows that page (more to load) end with a View All tile; Continue Watching and live rows don't. */
fun homeRowSupportsViewAll(category: Category, hasMore: Boolean): Boolean =
    hasMore && category.id != "continue_watching" && category.id != "favorite_tv" && category.id != HOME_WATCHLIST_ROW_ID

/** The index of the View All tile (one past the last item), or -1 when the row has none. */
fun homeRowViewAllIndex(category: Category, hasMore: Boolean): Int =
    if (homeRowSupportsViewAll(category, hasMore)) navigableHomeItems(category.items).size else -1

/** A key of a card that stays the same while its row reloads. */
fun homeRowItemKey(item: MediaItem): String = "${item.mediaType}_${item.id}_${item.status.orEmpty()}"

/**
 * Cards that share a key in the same row get a count suffix: the first keeps "<row>:<key>", the
 * second becomes "<row>:<key>#2", the third "#3". Prefixing the row id keeps keys apart across
 * rows.
 */
fun stableHomeRowItemKeys(categoryId: String, items: List<MediaItem>): List<String> {
    val seen = HashMap<String, Int>()
    return items.map { item ->
        val key = "${categoryId}:${homeRowItemKey(item)}"
        // merge stores the running count for this key and returns it.
        val count = seen.merge(key, 1, Int::plus) ?: 1
        if (count == 1) key else "$key#$count"
    }
}

/** Rows in the order of the saved catalogs; rows without a catalog (Continue Watching, …) keep their place at the top. */
fun orderCategoriesBySavedCatalogs(categories: List<Category>, savedCatalogs: List<CatalogConfig>): List<Category> {
    // With no saved catalogs the rows are returned unchanged.
    if (savedCatalogs.isEmpty()) return categories
    // Maps each catalog id to its saved position; if an id occurs twice, associate keeps the later
    // position.
    val order = savedCatalogs.withIndex().associate { it.value.id to it.index }
    val (unordered, ordered) = categories.partition { order[it.id] == null }
    // partition keeps the relative order of the rows without a catalog, and they come first. The
    // rest are sorted by saved position: saved [b, a] on rows [continue, a, b] gives [continue, b,
    // a].
    return unordered + ordered.sortedBy { order[it.id] }
}

/**
 * Ends a Back press: a short press from the rows moves focus to the top bar, from the top bar
 * it exits the app. A hold already returned home to its start.
 */
internal fun finishBackPress(
    backPress: HomeBackPress,
    backHoldJob: MutableState<Job?>,
    returnHomeToStart: State<() -> Unit>,
    focusState: HomeFocusState,
    onExitApp: () -> Unit,
    categories: List<Category>,
    netflix: NetflixHomeContent?,
    selectPressedInHome: MutableState<Boolean>,
    selectDownAtMs: MutableLongState,
    suppressNativeBackUntil: MutableLongState,
) {
    // The hold watcher is cancelled first so a long-press action cannot still fire after the key
    // came up.
    backHoldJob.value?.cancel()
    backHoldJob.value = null
    selectPressedInHome.value = false
    selectDownAtMs.value = 0L
    // Sets a deadline 300 ms past the release, on the same elapsed-realtime clock as the other
    // press timings.
    suppressNativeBackUntil.value = SystemClock.elapsedRealtime() + 300L
    // release is false for a press that was held or cancelled, so those end here without moving
    // focus or exiting.
    if (!backPress.release()) return
    // A short press while the top bar has focus exits; from the rows, the focused card is saved
    // first so a later return lands on it, and then the top bar takes focus.
    if (focusState.isSidebarFocused) {
        onExitApp()
    } else {
        focusState.recordSelection(categories)
        focusState.isSidebarFocused = true
    }
}

// ---- the functions the screen's compiled lambdas call (HomeScreenKt) ---------------------------

/** Opens what a card stands for: a sports event, a live channel, a collection or the title's details. */
fun onMediaItemSelected(
    isSportsHomeItem: (MediaItem) -> Boolean,
    onSportsHomeItemClick: (MediaItem) -> Unit,
    onNavigateToTv: (String?, String?) -> Unit,
    onNavigateToCollection: (String) -> Unit,
    onNavigateToDetails: (MediaType, Int, Int?, Int?) -> Unit,
    item: MediaItem,
): Unit? {
    // Status values beginning "iptv:" or "collection:" carry an id after the prefix; an empty
    // remainder gives null, so such an item falls through to details.
    val liveTvCategoryId = item.status?.takeIf { it.startsWith("iptv:") }?.removePrefix("iptv:")?.takeIf { it.isNotBlank() }
    val collectionId = item.status?.takeIf { it.startsWith("collection:") }?.removePrefix("collection:")?.takeIf { it.isNotBlank() }
    when {
        // The sports check runs before the status prefixes, so a sports item always goes to its
        // own callback whatever its status.
        isSportsHomeItem(item) -> onSportsHomeItemClick(item)
        liveTvCategoryId != null -> onNavigateToTv(liveTvCategoryId, null)
        collectionId != null -> onNavigateToCollection(collectionId)
        else -> openDetails(onNavigateToDetails, item)
    }
    return Unit
}

/** The title's details, at the episode to go on with. */
fun openDetails(onNavigateToDetails: (MediaType, Int, Int?, Int?) -> Unit, item: MediaItem): Unit? {
    // An item without a next episode passes null season and episode, opening the title's details
    // with no episode chosen.
    onNavigateToDetails(item.mediaType, item.id, item.nextEpisode?.seasonNumber, item.nextEpisode?.episodeNumber)
    return Unit
}

/** Focus leaving home ends a Back or select press begun there. */
fun onFocusStateChanged(
    backPress: HomeBackPress,
    backHoldJob: MutableState<Job?>,
    selectPressedInHome: MutableState<Boolean>,
    selectDownAtMs: MutableLongState,
    homeHasFocus: MutableState<Boolean>,
    state: FocusState,
): Unit? {
    // hasFocus also covers focus held by a child, so only focus leaving the whole screen resets
    // the presses.
    homeHasFocus.value = state.hasFocus
    if (!state.hasFocus) {
        backHoldJob.value?.cancel()
        backHoldJob.value = null
        // cancel marks the press as held, so a release arriving later counts as a long press and
        // does nothing.
        backPress.cancel()
        selectPressedInHome.value = false
        selectDownAtMs.value = 0L
    }
    return Unit
}

/** Back on home after a while away (player, details) refreshes Continue Watching. */
fun observeHomeScreenEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: HomeViewModel,
    stoppedAtMs: MutableLongState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // ON_STOP stores the stop time. ON_RESUME refreshes Continue Watching only after a stop was
    // seen, so the first resume after entering the screen does not refresh. Setting the time back
    // to 0 limits each stop to one refresh.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_STOP -> stoppedAtMs.value = SystemClock.elapsedRealtime()
            Lifecycle.Event.ON_RESUME -> if (stoppedAtMs.value > 0L) {
                stoppedAtMs.value = 0L
                viewModel.refreshContinueWatchingOnly(false)
            }
            else -> Unit
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // The returned disposable removes the observer when the effect leaves composition.
    return RemoveLifecycleObserverDisposable(lifecycleOwner, observer)
}

/** A card picked in a row: it becomes the hero, the row's overlay closes and its details open. */
fun homeScreenRowAction(viewModel: HomeViewModel, onClose: () -> Unit, navigateToDetail: (MediaItem) -> Unit, item: MediaItem): Unit? {
    // The hero is set before the overlay closes and details open, so the home screen shows the
    // picked title when the user comes back.
    viewModel.updateHeroItem(item)
    onClose()
    navigateToDetail(item)
    return Unit
}

/** Records which collection's video ended on the hero player. */
fun bindHomeScreenPlayer(
    player: ExoPlayer,
    latestFocusedCollectionId: State<Int?>,
    collectionVideoFinishedId: MutableState<Int>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The listener gets the focused collection id as State, so it reads the id current when a
    // video ends, not when it was added.
    val listener = CollectionFinishedListener(latestFocusedCollectionId, collectionVideoFinishedId)
    player.addListener(listener)
    // Disposing the effect takes the listener off the player again.
    return RemoveListenerDisposable(player, listener)
}

/** The key of a row in the live rows list. */
fun tvRowKey(index: Int, category: Category): Any = category.id

/** The key of a row in the rows list. */
fun categoryKey(index: Int, category: Category): Any = category.id

// Default callbacks of the input and hero layers: they do nothing.
fun inputLayerBoolItemAction(item: MediaItem, flag: Boolean): Unit? = Unit

/**
 * Takes an index and a string and returns Unit.
 */
fun inputLayerIndexAction(index: Int, value: String): Unit? = Unit

fun heroLayerAction(first: String, second: String): Unit? = Unit

fun handleHomeAction(first: String, second: String): Unit? = Unit

/** The title, a line under it and the overview of an item, as the hero shows them. */
@Composable
fun mediaItemInfo(
    item: MediaItem,
    subtitle: String,
    overview: String,
    showSubtitle: Boolean,
    showOverview: Boolean,
    modifier: Modifier,
    changed: Int,
    default: Int,
): Unit? {
    // Subtitle and overview each need their flag and non-blank text; the overview is capped at
    // three lines and 560 dp, as in HomeHero.
    Column(modifier) {
        Text(item.title, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (showSubtitle && subtitle.isNotBlank()) Text(subtitle, color = TextSecondary, maxLines = 1)
        if (showOverview && overview.isNotBlank()) {
            Text(overview, color = TextSecondary, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.width(560.dp))
        }
    }
    return Unit
}

/** The grey block that stands for a card while its row loads. */
@Composable
fun homePlaceholder(modifier: Modifier, changed: Int, default: Int): Unit? {
    // Uses the same translucent white fill and 10 dp corners as an unfocused View All tile, sized
    // only by the caller's modifier.
    Box(modifier.background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp)))
    return Unit
}
