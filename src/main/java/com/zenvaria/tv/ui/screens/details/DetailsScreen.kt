/*
 * Builds a title's details page from the state flows of DetailsViewModel. Each focus section keeps
 * its own remembered index, and the same state objects go both to DetailsKeyHandler, which writes
 * them on key presses, and to the layout, which reads them to draw highlights. Each rail reports
 * its vertical position, so a change of focused section scrolls the page to it. Menus, the person
 * modal, the list picker and the trailer sit over the page, and focus returns to the page root
 * when they close. The functions after the composable refresh state on returning from the player,
 * reset the rails on a season change, hand over to playback and pick the season slide direction.
 */
@file:JvmName("DetailsScreenKt")

package com.zenvaria.tv.ui.screens.details

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.ContextAction
import com.zenvaria.tv.ui.components.ContextMenu
import com.zenvaria.tv.ui.components.ListPickerMenu
import com.zenvaria.tv.ui.components.PersonModal
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.FocusSection
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.util.LocalDeviceType

/** One action button of the details page. */
private class DetailsButton(val label: String, val action: () -> Unit)

/**
 * A title's details page: backdrop, logo or title, facts and overview, the action buttons (Play,
 * Trailer, Watchlist, Lists, Watched), then seasons and episodes (shows), episode ratings, cast,
 * reviews, similar titles and the collection. On a TV the remote is handled by [DetailsKeyHandler];
 * on touch devices everything is tapped.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun DetailsScreen(
    mediaType: MediaType,
    mediaId: Int,
    initialSeason: Int?,
    initialEpisode: Int?,
    viewModel: DetailsViewModel,
    onBack: () -> Unit,
    onPlay: (mediaType: MediaType, mediaId: Int, season: Int?, episode: Int?) -> Unit,
    onNavigateToDetails: (MediaType, Int) -> Unit,
    onNavigateToSearch: () -> Unit = {},
    onNavigateToHome: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
    onNavigateToTv: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onSwitchProfile: () -> Unit = {},
    hasProfile: Boolean = true
) {
    // The page state and kids state are read through delegation, so any change recomposes the
    // page.
    val uiState by viewModel.uiState.collectAsState()
    val kidsState by viewModel.kidsState.collectAsState()
    // The list picker is kept as a State object instead of a delegated value, because the key
    // handler receives it and reads its value when a key arrives.
    val listPickerState = viewModel.listPicker.collectAsState()
    // On touch devices, the remote-style focus highlighting is switched off and everything works
    // by tapping.
    val isTouch = LocalDeviceType.current.isTouchDevice
    // The layout direction is passed to the key handler as isRtl.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // This effect is keyed on type and id only, so the initial season and episode are used once
    // per title. Changing only those two does not load again.
    LaunchedEffect(mediaType, mediaId) { viewModel.loadDetails(mediaType, mediaId, initialSeason, initialEpisode) }

    // Back from the player: refresh watched marks, progress and the Play target.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The lifecycle observer sets this on stop and clears it on start.
    val pausedForPlayer = remember { mutableStateOf(false) }
    // The effect restarts when the lifecycle owner or view model changes, and the observer is
    // handed to the returned disposable.
    DisposableEffect(lifecycleOwner, viewModel) { detailsLifecycleEffect(lifecycleOwner, viewModel, pausedForPlayer, this) }
    // Leaving the page (or the title) drops its background stream prefetch.
    DisposableEffect(viewModel, mediaType, mediaId) { StreamPrefetchDisposable(viewModel) }

    val item = uiState.item
    // The gate applies only once the item is loaded. While loading (item is null), the page is not
    // blocked.
    val kidsGatePending = kidsState.isActive && item != null && !kidsState.allows(item)

    // These overlay flags are not keyed on the title, while the focus indices below are.
    val showStreamSelector = remember { mutableStateOf(false) }
    val showEpisodeContextMenu = remember { mutableStateOf(false) }
    val showSeasonContextMenu = remember { mutableStateOf(false) }
    val showTrailerPlayer = remember { mutableStateOf(false) }
    val isSidebarFocused = remember { mutableStateOf(false) }
    val sidebarFocusIndex = remember { mutableIntStateOf(0) }
    // Keyed on mediaId, so opening another title resets focus to the buttons and every rail index
    // to 0.
    val focusedSection = remember(mediaId) { mutableStateOf(FocusSection.BUTTONS) }
    val buttonIndex = remember(mediaId) { mutableIntStateOf(0) }
    val episodeIndex = remember(mediaId) { mutableIntStateOf(0) }
    val ratingsIndex = remember(mediaId) { mutableIntStateOf(0) }
    val seasonIndex = remember(mediaId) { mutableIntStateOf(0) }
    val castIndex = remember(mediaId) { mutableIntStateOf(0) }
    val reviewIndex = remember(mediaId) { mutableIntStateOf(0) }
    val similarIndex = remember(mediaId) { mutableIntStateOf(0) }
    val collectionIndex = remember(mediaId) { mutableIntStateOf(0) }
    // This holds a timestamp in milliseconds that only the key handler uses.
    val seasonSelectDownAtMs = remember { mutableLongStateOf(0L) }
    // Null means no episode has been chosen on this page, and the view model's selected episode is
    // shown instead.
    val selectedEpisodeIdentity = remember(mediaId) { mutableStateOf<EpisodeIdentity?>(null) }
    val contextMenuEpisode = remember { mutableStateOf<Episode?>(null) }
    // One-based season number for the season context menu; a long press stores the index plus one.
    val contextMenuSeason = remember { mutableIntStateOf(1) }
    // Created once and given to the key handler as its D-pad repeat gate.
    val dpadRepeatGate = remember { ArvioDpadRepeatGate() }

    // The season rail follows the season on screen (one-based season, zero-based index).
    LaunchedEffect(uiState.currentSeason) { seasonIndex.intValue = (uiState.currentSeason - 1).coerceAtLeast(0) }

    // The view model's label (for example a "Continue" text) wins over the plain localized Play.
    val playLabel = uiState.playLabel ?: stringResource(R.string.play)
    // The list is rebuilt on every composition. Index 0 is always Play, which is why it alone gets
    // the play icon. The Trailer button exists only when there is a trailer key, so every later
    // button shifts by one, and the key handler gets the current last index.
    val buttons = buildList {
        add(DetailsButton(playLabel) {
            // Play does nothing until the item has loaded. It cancels the stream prefetch before
            // navigating, using the season and episode numbers the view model chose as the Play
            // target.
            if (item != null) startPlaybackThen(viewModel) { onPlay(item.mediaType, item.id, uiState.playTmdbSeason, uiState.playTmdbEpisode) }
        })
        // Opening the trailer only sets the flag; the overlay at the bottom of the page does the
        // rest.
        if (uiState.trailerKey != null) add(DetailsButton(stringResource(R.string.details_trailer)) { showTrailerPlayer.value = true })
        add(DetailsButton(stringResource(if (uiState.isInWatchlist) R.string.details_in_watchlist else R.string.details_add_watchlist)) { viewModel.toggleWatchlist() })
        add(DetailsButton(stringResource(R.string.details_lists)) { viewModel.openListPicker() })
        // The label follows item.isWatched, and the Watched check icon is chosen by comparing
        // against this same string.
        add(DetailsButton(stringResource(if (item?.isWatched == true) R.string.details_watched else R.string.details_mark_watched)) { viewModel.toggleWatched() })
    }
    // An index past the end of the list is ignored rather than throwing.
    val onButtonClick: (Int) -> Unit = { index -> buttons.getOrNull(index)?.action?.invoke() }
    // The index refers to the episode list in the current state. An out-of-range index, or a click
    // before the item has loaded, does nothing.
    val onEpisodeClick: (Int) -> Unit = { index ->
        val episode = uiState.episodes.getOrNull(index)
        if (episode != null && item != null) {
            // The clicked episode is remembered so its card stays highlighted after returning from
            // the player.
            selectedEpisodeIdentity.value = episode.identity
            // The episode becomes the view model's selected episode before navigation, so Play
            // points at it afterwards.
            playNextEpisode(viewModel, episode)
            // Navigation uses the TMDB season and episode numbers stored on the episode, not its
            // display number.
            onPlay(item.mediaType, item.id, episode.tmdbSeasonNumber, episode.tmdbEpisodeNumber)
        }
    }
    // The rails keep click objects in remember, so they hold this State and not the lambda itself.
    // Otherwise the lambda they call would still see the episode list from the first composition.
    val currentOnEpisodeClick = rememberUpdatedState(onEpisodeClick)
    // This asks the view model to load the person. The person modal opens from
    // uiState.showPersonModal, not from here.
    val onCastClick: (Int) -> Unit = { index -> uiState.cast.getOrNull(index)?.let { viewModel.loadPerson(it.id) } }
    val currentOnCastClick = rememberUpdatedState(onCastClick)
    // Similar titles open their own details page. Because mediaId changes, the index states keyed
    // on it reset.
    val onSimilarClick: (Int) -> Unit = { index -> uiState.similar.getOrNull(index)?.let { onNavigateToDetails(it.mediaType, it.id) } }
    val onCollectionClick: (Int) -> Unit = { index -> uiState.collectionItems.getOrNull(index)?.let { onNavigateToDetails(it.mediaType, it.id) } }
    val currentOnCollectionClick = rememberUpdatedState(onCollectionClick)
    // The season rail passes a zero-based index; onIndexSelected turns it into a season number and
    // resets the episode rails.
    val onSeasonClick: (Int) -> Unit = { index -> onIndexSelected(viewModel, episodeIndex, ratingsIndex, selectedEpisodeIdentity, seasonIndex, index) }
    val currentOnSeasonClick = rememberUpdatedState(onSeasonClick)

    // The handler is rebuilt on every composition with the current state and callbacks. The
    // mutable states it receives are the same objects the layout reads, so a key press that moves
    // an index recomposes the highlight. The last button index changes with the Trailer button (3
    // without it, 4 with it).
    val keyHandler = DetailsKeyHandler(
        kidsGatePending, onBack, uiState, dpadRepeatGate, isRtl, topBarMaxIndex(hasProfile), buttons.lastIndex,
        item?.mediaType ?: mediaType, hasProfile, onSwitchProfile, onNavigateToSearch, onNavigateToHome,
        onNavigateToWatchlist, onNavigateToTv, onNavigateToSettings, onButtonClick, onEpisodeClick, viewModel,
        onNavigateToDetails, showStreamSelector, showEpisodeContextMenu, showSeasonContextMenu, showTrailerPlayer,
        listPickerState, isSidebarFocused, sidebarFocusIndex, focusedSection, buttonIndex, episodeIndex, ratingsIndex,
        seasonIndex, castIndex, reviewIndex, similarIndex, collectionIndex, seasonSelectDownAtMs,
        selectedEpisodeIdentity, contextMenuEpisode, contextMenuSeason
    )
    // The page root is the single focus target for remote keys; sections are highlighted from
    // state, not by moving real focus.
    val rootFocus = remember { FocusRequester() }
    // This runs once per composition of the page. runCatching keeps a failed focus request from
    // throwing out of the effect.
    LaunchedEffect(Unit) { runCatching { rootFocus.requestFocus() } }
    // Focus goes back to the page when a menu or modal closes.
    val overlayOpen = showEpisodeContextMenu.value || showSeasonContextMenu.value || uiState.showPersonModal ||
        showTrailerPlayer.value || listPickerState.value != null
    // The effect restarts every time overlayOpen flips. It also runs on the first composition with
    // false, which asks for focus again.
    LaunchedEffect(overlayOpen) {
        if (!overlayOpen) {
            // After the overlay has left the tree.
            androidx.compose.runtime.withFrameNanos { }
            // Without this request, focus could stay lost after the overlay's focusable content is
            // removed, and the remote keys would stop reaching the page.
            runCatching { rootFocus.requestFocus() }
        }
    }

    // This scroll state drives the page column and is moved only by the focus effect below or by
    // touch scrolling.
    val scrollState = rememberScrollState()
    // Keyed on mediaId, so positions measured for the previous title are dropped.
    val sectionTops = remember(mediaId) { mutableStateMapOf<FocusSection, Int>() }
    LaunchedEffect(focusedSection.value) {
        // The buttons always scroll back to the top. A section not yet measured (absent from the
        // map) leaves the scroll where it is.
        val top = if (focusedSection.value == FocusSection.BUTTONS) 0 else sectionTops[focusedSection.value] ?: return@LaunchedEffect
        // The section's top is kept 120 px below the viewport edge. For example, a top of 900
        // scrolls to 780, and a top of 80 clamps to 0.
        scrollState.animateScrollTo((top - 120).coerceAtLeast(0))
    }
    // Records each time the section is laid out, so the map follows height changes such as a rail
    // appearing above it.
    fun Modifier.section(section: FocusSection) = onGloballyPositioned { sectionTops[section] = it.positionInParentTop() }
    // Returns null on touch devices or while the top bar has the remote. Otherwise it returns the
    // section only when that section is the focused one. Callers use it both as a yes/no test and,
    // with a fallback of BUTTONS, as the section value given to a rail.
    val focusFor = { section: FocusSection -> if (isTouch || isSidebarFocused.value) null else focusedSection.value.takeIf { it == section } }

    // Keys are previewed at the root, so the handler sees them before any child. On touch devices,
    // keys pass through unless the kids gate is showing, in which case the handler still takes
    // them. focusable comes after focusRequester, so the root can actually hold the focus it asks
    // for.
    Box(
        Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent { if (isTouch && !kidsGatePending) false else keyHandler.handleKey(it.nativeKeyEvent) }
            .focusable()
            .testTag("details_screen")
    ) {
        // The backdrop falls back to the main image. It stays drawn behind the kids and error
        // messages too.
        AsyncImage(
            model = item?.backdrop ?: item?.image,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(420.dp)
        )
        // A gradient from clear to the page colour lets the backdrop's lower edge blend into the
        // content.
        Box(Modifier.fillMaxWidth().height(420.dp).background(Brush.verticalGradient(listOf(Color.Transparent, BackgroundDark))))

        // The blocked message replaces everything else. return@Box also skips the menus, modal and
        // trailer below.
        if (kidsGatePending) {
            Text(stringResource(R.string.details_kids_blocked), color = TextPrimary, modifier = Modifier.align(Alignment.Center))
            return@Box
        }
        // An error replaces the page only when no item was ever loaded. An error after a
        // successful load leaves that item on screen.
        if (uiState.error != null && item == null) {
            Text(uiState.error.orEmpty(), color = TextPrimary, modifier = Modifier.align(Alignment.Center))
            return@Box
        }

        // Padding is applied inside the scroll, so the margins scroll with the content, and the
        // recorded section tops include the top padding offset.
        Column(Modifier.fillMaxSize().verticalScroll(scrollState).padding(start = 48.dp, end = 48.dp, top = 16.dp, bottom = 48.dp)) {
            // The top bar is composed inside the scrolling column, so it scrolls away with the
            // content.
            DetailsTopBar(hasProfile, isSidebarFocused.value, sidebarFocusIndex.intValue)
            if (item != null) {
                // With a logo, the title text sits right under it with 8 dp padding. Without one,
                // the 120 dp top padding leaves room over the backdrop.
                if (uiState.logoUrl != null) {
                    AsyncImage(model = uiState.logoUrl, contentDescription = item.title, modifier = Modifier.padding(top = 80.dp).height(90.dp))
                }
                Text(
                    item.title, color = TextPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = if (uiState.logoUrl != null) 8.dp else 120.dp)
                )
                // Blank parts are filtered out before the join, so a missing piece leaves no empty
                // separator. For example, "2019", "", "PG-13" and "TMDB 7.4" give "2019  ·  PG-13
                // ·  TMDB 7.4".
                Text(
                    listOf(item.year, item.duration, item.contentRating.orEmpty(), item.tmdbRating.takeIf { it.isNotBlank() }?.let { "TMDB $it" }.orEmpty())
                        .filter { it.isNotBlank() }.joinToString("  ·  "),
                    color = TextSecondary, fontSize = 14.sp, modifier = Modifier.padding(top = 6.dp)
                )
                // The overview is capped at 640 dp wide and four lines.
                Text(
                    item.overview, color = TextPrimary, fontSize = 15.sp, maxLines = 4, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.width(640.dp).padding(top = 10.dp)
                )
                // The buttons wrap onto more lines where the width runs out (a phone held upright).
                FlowRow(Modifier.padding(top = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A button is drawn focused only when the buttons section holds the remote and
                    // its index matches. On touch devices, no button is ever drawn focused.
                    buttons.forEachIndexed { index, button ->
                        val focused = focusFor(FocusSection.BUTTONS) != null && buttonIndex.intValue == index
                        // A tap also moves buttonIndex, so a remote press that follows starts from
                        // the tapped button.
                        Row(
                            Modifier
                                .background(if (focused) Color.White else Color.White.copy(alpha = 0.12f), RoundedCornerShape(22.dp))
                                .clickable { buttonIndex.intValue = index; button.action() }
                                .padding(horizontal = 18.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Only the first button, Play, gets the play icon.
                            if (index == 0) androidx.tv.material3.Icon(Icons.Default.PlayArrow, null, tint = if (focused) Color.Black else TextPrimary)
                            // The check icon follows the labels: it appears only when the label is
                            // the "watched" or "in watchlist" string.
                            if (button.label == stringResource(R.string.details_watched) || button.label == stringResource(R.string.details_in_watchlist)) {
                                androidx.tv.material3.Icon(Icons.Default.Check, null, tint = if (focused) Color.Black else TextPrimary)
                            }
                            Text(button.label, color = if (focused) Color.Black else TextPrimary, fontSize = 15.sp)
                        }
                    }
                }
            }

            // Seasons and episodes appear only for shows with at least one season. This guard also
            // keeps the upper bound in the coerceIn below at 0 or more.
            if (item?.mediaType == MediaType.TV && uiState.totalSeasons > 0) {
                val seasonRow = rememberLazyListState()
                // The rail scrolls to keep the season index visible; coerceIn stops an index past
                // the season count from scrolling out of range.
                LaunchedEffect(seasonIndex.intValue) { seasonRow.animateScrollToItem(seasonIndex.intValue.coerceIn(0, uiState.totalSeasons - 1)) }
                LazyRow(
                    state = seasonRow, horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.padding(top = 28.dp).section(FocusSection.SEASONS)
                ) {
                    // The index is zero-based, and the season shown is one-based: index 0 shows
                    // "Season 1".
                    items(uiState.totalSeasons) { index ->
                        val season = index + 1
                        // The focused colour (white pill, black text) wins over the pink used for
                        // the season on screen.
                        val focused = focusFor(FocusSection.SEASONS) != null && seasonIndex.intValue == index
                        val current = uiState.currentSeason == season
                        // Both actions are remembered per index, so each chip keeps one object.
                        // The tap goes through the updated-state holder, and the long press stores
                        // the one-based season and opens the season menu.
                        Text(
                            stringResource(R.string.details_season, season),
                            color = if (focused) Color.Black else if (current) Pink else TextPrimary,
                            fontSize = 15.sp,
                            modifier = Modifier
                                .background(if (focused) Color.White else Color.White.copy(alpha = 0.08f), RoundedCornerShape(18.dp))
                                .combinedClickable(onClick = remember(index) { SeasonClickAction(currentOnSeasonClick, index) },
                                    onLongClick = remember(index) { SeasonLongClickAction({ i -> contextMenuSeason.intValue = i + 1; showSeasonContextMenu.value = true }, index) })
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                }
                // The episode item content is built with these State holders, so it reads the
                // current focus section and episode index without being rebuilt.
                val currentFocusedSection = rememberUpdatedState(focusedSection.value)
                val currentEpisodeIndex = rememberUpdatedState(episodeIndex.intValue)
                // An episode chosen here wins over the view model's selected episode index. Both
                // can be null before any episode exists.
                val selected = selectedEpisodeIdentity.value ?: uiState.episodes.getOrNull(uiState.selectedEpisodeIndex)?.identity
                // A season change slides the new season's episodes in from its side.
                val seasonEasing = remember { CubicBezierEasing(0.2f, 0f, 0f, 1f) }
                // The transition is keyed on the season number. The outgoing season's content runs
                // with a season that no longer matches, so it gets an empty list and slides out as
                // an empty rail, since the state holds only the current season's episodes.
                AnimatedContent(
                    targetState = uiState.currentSeason,
                    transitionSpec = { contentTransition(seasonEasing, this) },
                    label = "season_episodes",
                    modifier = Modifier.padding(top = 14.dp).section(FocusSection.EPISODES)
                ) { season ->
                    val episodes = if (season == uiState.currentSeason) uiState.episodes else emptyList()
                    // Each season's content has its own list state, so a new season's rail starts
                    // at the first position.
                    val episodeRow = rememberLazyListState()
                    // The effect is keyed on size as well, so the rail also scrolls when a
                    // season's episodes arrive after the index was set. An empty list is skipped,
                    // because coerceIn(0, -1) would throw.
                    LaunchedEffect(episodeIndex.intValue, episodes.size) {
                        if (episodes.isNotEmpty()) episodeRow.animateScrollToItem(episodeIndex.intValue.coerceIn(0, episodes.lastIndex))
                    }
                    LazyRow(state = episodeRow, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        // The episodes-not-focused flag is the inverse of the focusFor test. An
                        // identity of (-1, -1) is passed when nothing is selected.
                        val content = EpisodeRailItemContent(
                            episodes, uiState.episodeProgress, selected ?: EpisodeIdentity(-1, -1), 240.dp,
                            focusFor(FocusSection.EPISODES) == null, uiState.spoilerBlurEnabled,
                            currentFocusedSection, currentEpisodeIndex, currentOnEpisodeClick
                        )
                        // Episode identities serve as keys, so cards keep their state when the
                        // list is reloaded.
                        items(episodes.size, key = { index -> episodes[index].identity.toString() }) { index -> content(this, index) }
                    }
                }
                // Counts an episode as rated only when its rating parses as a number above 0.
                val rated = uiState.episodes.any { (it.imdbRating.toFloatOrNull() ?: 0f) > 0f }
                // The ratings rail needs both the setting and at least one rated episode; unrated
                // episodes are still shown in it.
                if (uiState.showEpisodeRatings && rated) {
                    SectionTitle(stringResource(R.string.details_episode_ratings))
                    // The ratings rail records its position for scrolling.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.section(FocusSection.RATINGS)) {
                        val content = EpisodeRatingsRailItemContent(uiState.episodes)
                        items(uiState.episodes.size) { index -> content(this, index) }
                    }
                }
            }

            if (uiState.cast.isNotEmpty()) {
                SectionTitle(stringResource(R.string.details_cast))
                val castRow = rememberLazyListState()
                // coerceIn is valid here because this branch runs only with a non-empty cast list.
                LaunchedEffect(castIndex.intValue) { castRow.animateScrollToItem(castIndex.intValue.coerceIn(0, uiState.cast.lastIndex)) }
                // A rail that is not focused receives BUTTONS as its section, along with the
                // current cast index.
                val content = CastRailItemContent(uiState.cast, focusFor(FocusSection.CAST) ?: FocusSection.BUTTONS, castIndex.intValue, currentOnCastClick)
                LazyRow(state = castRow, horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.section(FocusSection.CAST)) {
                    // Each key comes from the cast member's id. Lazy list keys must be unique, so
                    // the list must not hold the same id twice.
                    items(uiState.cast.size, key = CastRailItemKeys({ _, person -> (person as CastMember).id }, uiState.cast).let { keys -> { index: Int -> keys.invoke(index) } }) { index -> content(this, index) }
                }
            }

            if (uiState.reviews.isNotEmpty()) {
                SectionTitle(stringResource(R.string.details_reviews))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.section(FocusSection.REVIEWS)) {
                    // The reviews get the current index and section the same way as the cast rail.
                    val content = ReviewRailItemContent(uiState.reviews, focusFor(FocusSection.REVIEWS) ?: FocusSection.BUTTONS, reviewIndex.intValue)
                    items(uiState.reviews.size) { index -> content(this, index) }
                }
            }

            if (uiState.similar.isNotEmpty()) {
                SectionTitle(stringResource(R.string.details_similar))
                val similarRow = rememberLazyListState()
                // The similar rail scrolls to keep the chosen index visible, clamped to the list.
                LaunchedEffect(similarIndex.intValue) { similarRow.animateScrollToItem(similarIndex.intValue.coerceIn(0, uiState.similar.lastIndex)) }
                // -1 when the rail is not focused, so no card matches and none is highlighted.
                val focusedSimilar = if (focusFor(FocusSection.SIMILAR) != null) similarIndex.intValue else -1
                LazyRow(state = similarRow, horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.section(FocusSection.SIMILAR)) {
                    items(uiState.similar.size) { index ->
                        val similar = uiState.similar[index]
                        // Similar titles are drawn as backdrop cards without a logo.
                        SimilarMediaCard(similar, null, false, index == focusedSimilar) { onSimilarClick(index) }
                    }
                }
            }

            if (uiState.collectionItems.isNotEmpty()) {
                SectionTitle(stringResource(R.string.details_collection))
                // The collection rail receives the updated-state click holder, so its items call
                // the latest click lambda.
                val content = CollectionRailItemContent(
                    uiState.collectionItems, true, focusFor(FocusSection.COLLECTION) ?: FocusSection.BUTTONS,
                    collectionIndex.intValue, false, currentOnCollectionClick
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.section(FocusSection.COLLECTION)) {
                    items(uiState.collectionItems.size) { index -> content(this, index) }
                }
            }
        }

        // Menus and modals over the page; while one is open the key handler lets it have the keys.
        val episode = contextMenuEpisode.value
        // The menu shows only when the flag is set and an episode is stored. Play looks the
        // episode up again by identity in the current list, so a list that changed since opening
        // still plays the right one, and an episode no longer present is skipped. Dismiss also
        // clears the stored episode.
        ContextMenu(
            visible = showEpisodeContextMenu.value && episode != null,
            title = episode?.let { stringResource(R.string.details_episode, it.episodeNumber, it.name) }.orEmpty(),
            actions = listOf(
                ContextAction("play", R.string.details_play_episode, Icons.Default.PlayArrow),
                ContextAction("watched", R.string.details_mark_episode_watched, Icons.Default.Check)
            ),
            onAction = { action ->
                val index = uiState.episodes.indexOfFirst { it.identity == episode?.identity }
                when (action.id) {
                    "play" -> if (index >= 0) onEpisodeClick(index)
                    "watched" -> episode?.let(viewModel::toggleEpisodeWatched)
                }
            },
            onDismiss = { dismissDetailsOverlay(showEpisodeContextMenu, contextMenuEpisode) }
        )
        // The season menu marks the stored one-based season as watched, and dismissing it only
        // clears the flag.
        ContextMenu(
            visible = showSeasonContextMenu.value,
            title = stringResource(R.string.details_season, contextMenuSeason.intValue),
            actions = listOf(ContextAction("season_watched", R.string.details_mark_season_watched, Icons.Default.Check)),
            onAction = { viewModel.markSeasonWatched(contextMenuSeason.intValue) },
            onDismiss = { showSeasonContextMenu.value = false }
        )
        // Choosing a title in the modal closes it first and then opens that title's details.
        PersonModal(
            visible = uiState.showPersonModal,
            person = uiState.person,
            isLoading = uiState.isLoadingPerson,
            onClose = viewModel::closePersonModal,
            onMediaClick = { type, id -> viewModel.closePersonModal(); onNavigateToDetails(type, id) }
        )
        // The picker is shown whenever its state is non-null. Choices and closing both go to the
        // view model, whose null state removes it.
        listPickerState.value?.let { picker ->
            ListPickerMenu(picker.itemTitle, picker.loading, picker.choices, picker.busyKeys, viewModel::toggleListChoice, viewModel::closeListPicker)
        }
        val trailerKey = uiState.trailerKey
        // The overlay needs both the flag and a trailer key, so a key that disappears also removes
        // it.
        if (showTrailerPlayer.value && trailerKey != null) {
            // Back closes only the trailer while it is open, instead of leaving the page.
            androidx.activity.compose.BackHandler { showTrailerPlayer.value = false }
            // The trailer closes when it stops after playing (its end or an error) or has not started in 15 s.
            val trailerPlaying = remember { mutableStateOf<Boolean?>(null) }
            // trailerPlaying is null until the player first reports, true while playing and false
            // after it stopped. This effect restarts on each change: true waits for nothing, null
            // closes after 15 s, and false closes after 2 s. If playback resumes within those 2 s,
            // the value returns to true and the pending close is cancelled.
            LaunchedEffect(trailerPlaying.value) {
                if (trailerPlaying.value == true) return@LaunchedEffect
                kotlinx.coroutines.delay(if (trailerPlaying.value == null) 15_000L else 2_000L)
                showTrailerPlayer.value = false
            }
            // A black full-screen box covers the page under the trailer.
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // A "not playing" report before the first play is ignored. Otherwise it would turn
                // the 15 s start wait into the 2 s close.
                TrailerPlayer(trailerKey, Modifier.fillMaxSize(), volume = 1f) { p -> if (p || trailerPlaying.value != null) trailerPlaying.value = p }
            }
        }
    }
}

/**
 * Returns this layout's top edge in its parent's coordinates, in whole pixels (the fraction is
 * dropped), or 0 without a parent.
 */
private fun androidx.compose.ui.layout.LayoutCoordinates.positionInParentTop(): Int =
    (parentLayoutCoordinates?.let { parent -> parent.localPositionOf(this, androidx.compose.ui.geometry.Offset.Zero).y } ?: 0f).toInt()

@Composable
private fun SectionTitle(text: String) {
    // Every titled section gets the same 26 dp gap above and 10 dp below.
    Text(text, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 26.dp, bottom = 10.dp))
}

/** The top bar the remote reaches with Up from the buttons: profile, then the main screens. */
@Composable
private fun DetailsTopBar(hasProfile: Boolean, focused: Boolean, focusIndex: Int) {
    // There is one entry per index from 0 through the top bar's last index for the profile
    // setting. An index with no screen entry is drawn as "☺".
    Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
        (0..topBarMaxIndex(hasProfile)).forEach { index ->
            val entry = topBarFocusedItem(index, hasProfile)
            // An entry name is lowercased, its first letter is capitalized, and underscores become
            // spaces: AB_CD shows as "Ab cd".
            Text(
                entry?.name?.lowercase()?.replaceFirstChar { it.uppercase() }?.replace('_', ' ') ?: "☺",
                color = if (focused && index == focusIndex) Pink else TextSecondary.copy(alpha = if (focused) 1f else 0.6f),
                fontSize = 13.sp
            )
        }
    }
}

/** The cast rail of the touch layout. */
fun castListContent(items: List<CastMember>, isTouch: Boolean, onCastClick: (Int) -> Unit, scope: LazyListScope): Any {
    val content = CastItemContent(items, onCastClick)
    scope.items(items.size) { index -> content(this, index) }
    return Unit
}

/** The episode rail of the touch layout. */
fun episodeListContent(
    items: List<Episode>,
    progress: Map<EpisodeIdentity, EpisodePlaybackProgress>,
    selected: EpisodeIdentity?,
    spoilerBlurEnabled: Boolean,
    onEpisodeClick: (Int) -> Unit,
    scope: LazyListScope
): Any {
    // Adds one lazy item per episode with its progress map, selection and blur setting, and
    // returns Unit.
    val content = EpisodeItemContent(items, progress, selected, spoilerBlurEnabled, onEpisodeClick)
    scope.items(items.size) { index -> content(this, index) }
    return Unit
}

/**
 * Back from the player (the page composed again, or started again) refreshes watched marks,
 * progress and the Play target; the first start, before the page has loaded, leaves them.
 * [pausedForPlayer] remembers a stop.
 */
fun detailsLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: DetailsViewModel,
    pausedForPlayer: MutableState<Boolean>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // addObserver replays events up to the owner's current state, so an owner that is already
    // started delivers ON_START at once. That first call is the one the view model must leave
    // alone before the page has loaded.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) pausedForPlayer.value = true
        if (event == Lifecycle.Event.ON_START) {
            pausedForPlayer.value = false
            viewModel.onReturnedFromPlayer()
        }
    }
    // The observer is added on each run of the effect and handed, together with its owner, to the
    // disposable that the effect returns.
    lifecycleOwner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(lifecycleOwner, observer)
}

/** A season chosen on the season rail: its episodes load, and the episode rails start at their first. */
fun onIndexSelected(
    viewModel: DetailsViewModel,
    episodeIndex: MutableIntState,
    ratingsIndex: MutableIntState,
    selectedEpisodeIdentity: MutableState<EpisodeIdentity?>,
    seasonIndex: MutableIntState,
    index: Int
): Any {
    // The episode and ratings rails go back to their first item, and the chosen episode is
    // cleared, so the highlight falls back to the view model's selection for the new season.
    seasonIndex.intValue = index
    episodeIndex.intValue = 0
    ratingsIndex.intValue = 0
    selectedEpisodeIdentity.value = null
    // The zero-based rail index becomes a one-based season: index 2 loads season 3.
    viewModel.loadSeason(index + 1)
    return Unit
}

/** Play hands over to the player: a background prefetch still waiting or running stops first. */
fun startPlaybackThen(viewModel: DetailsViewModel, action: () -> Any?): Any {
    // The prefetch is cancelled before the action, so it cannot keep running while the player
    // starts.
    viewModel.cancelStreamPrefetch()
    action()
    return Unit
}

/** The episode becomes the Play target ("Continue S1 E3") before it plays. */
fun playNextEpisode(viewModel: DetailsViewModel, episode: Episode): Any {
    // The identity is looked up in the view model's latest state, not the composed list. An
    // episode that is not found leaves the selection unchanged.
    val index = viewModel.uiState.value.episodes.indexOfFirst { it.identity == episode.identity }
    if (index >= 0) viewModel.selectEpisode(index)
    return Unit
}

/** Closes the episode menu and forgets its episode. */
fun dismissDetailsOverlay(showMenu: MutableState<Boolean>, menuEpisode: MutableState<Episode?>): Any {
    // The episode is cleared along with the flag, so the menu's visibility test fails until a new
    // episode is stored.
    showMenu.value = false
    menuEpisode.value = null
    return Unit
}

/** The episodes of a later season slide in from the end, those of an earlier one from the start. */
fun contentTransition(easing: CubicBezierEasing, scope: AnimatedContentTransitionScope<Int>): ContentTransform {
    // Both slides share one 280 ms tween with the caller's easing.
    val spec = tween<IntOffset>(durationMillis = 280, easing = easing)
    // A higher season number counts as forward: going from 2 to 3 is forward, and from 3 to 1 is
    // backward.
    val forward = scope.targetState > scope.initialState
    // Forward, the new rail enters from a quarter width towards the end and the old one leaves
    // towards the start. Backward is the mirror image, with the old rail leaving towards the end.
    // At 1200 px wide, each offset is 300 px.
    val enter = if (forward) slideInHorizontally(spec, ::seasonFromEnd) else slideInHorizontally(spec, ::seasonFromStart)
    val exit = if (forward) slideOutHorizontally(spec, ::seasonToStart) else slideOutHorizontally(spec, ::seasonFromEnd)
    // The old rail fades out in 180 ms, faster than the 280 ms fade-in, so the two rails overlap
    // only briefly.
    return (enter + fadeIn(tween(280, easing = easing))) togetherWith (exit + fadeOut(tween(180, easing = easing)))
}

/** A quarter of the width towards the end: where a later season comes from (and an earlier one goes). */
fun seasonFromEnd(fullWidth: Int): Int = fullWidth / 4

/** A quarter of the width towards the start: where the season on screen goes for a later one. */
fun seasonToStart(fullWidth: Int): Int = -fullWidth / 4

/** Where an earlier season comes from: a quarter of the width towards the start. */
fun seasonFromStart(fullWidth: Int): Int = -fullWidth / 4
