/*
 * Turns key events on the TV home screen into focus moves, navigation callbacks and back-press
 * handling. Each event passes through a fixed sequence of steps. First it bails out when a context
 * menu or a WebView has focus. Next it stops a playing trailer, then runs the back-key hold logic
 * and the D-pad repeat gate. It then reconciles focus with the current rows and gives the
 * Netflix-style handler first claim. Finally it applies the default row and sidebar handling.
 * HomeFocusState, the select-press flag and its timestamp are shared between KeyDown and KeyUp, so
 * a click is only completed on key-up when its key-down was seen here.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as a function object so it can be passed directly as a key listener. Plain Boolean
 * parameters such as isContextMenuOpen and trailerIsPlaying are fixed at construction, so an
 * instance only reflects them as they were when it was built. State parameters like
 * returnHomeToStart are read when used.
 */
internal class HomeInputKeyHandler(
    private val isContextMenuOpen: Boolean,
    private val homeView: View,
    private val trailerIsPlaying: Boolean,
    private val onTrailerStop: () -> Unit,

    private val backPress: HomeBackPress,
    private val backScope: CoroutineScope,
    private val dpadRepeatGate: ArvioDpadRepeatGate,
    private val focusState: HomeFocusState,
    private val categories: List<Category>,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val netflix: NetflixHomeContent?,
    private val isRtl: Boolean,
    private val onBillboardOpen: (MediaItem, Boolean) -> Unit,
    private val onOpenContextMenu: (MediaItem, Boolean) -> Unit,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val onNavigateToTv: (categoryId: String?, streamId: String?) -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onExitApp: () -> Unit,
    private val onNavigateToCategory: (String) -> Unit,
    private val returnHomeToStart: State<() -> Unit>,
    private val backHoldJob: MutableState<Job?>,
    private val selectPressedInHome: MutableState<Boolean>,
    private val selectDownAtMs: MutableLongState,
    private val suppressNativeBackUntil: MutableLongState,
    private val maxSidebarIndex: Int,
    private val isSportsHomeItem: (MediaItem) -> Boolean,
    private val onSportsHomeItemClick: (MediaItem) -> Unit,
    private val onNavigateToCollection: (String) -> Unit,
    private val onNavigateToDetails: (MediaType, Int, Int?, Int?) -> Unit,
) : (KeyEvent) -> Boolean? {
    // Delegates to handleKeyEvent. True means the event was consumed and false means it was left
    // alone.
    override fun invoke(androidKeyEvent: KeyEvent): Boolean? {
        return handleKeyEvent(androidKeyEvent)
    }

    // True when the focused column equals the row's View All slot as computed by
    // homeRowViewAllIndex. A row with no entry in categoryHasMoreMap is treated as having no more
    // items.
    private fun isFocusedItemViewAll(
        categories: List<Category>,
        focusState: HomeFocusState,
        categoryHasMoreMap: Map<String, Boolean>,
    ): Boolean {
        // An out-of-range row index yields null, so nothing counts as View All.
        val cat = categories.getOrNull(focusState.currentRowIndex)
        if (cat == null) return false
        val hasMore = categoryHasMoreMap[cat.id] == true
        return focusState.currentItemIndex == homeRowViewAllIndex(cat, hasMore)
    }

    // Advances focus by one within bounds, in the sidebar or the current row. Only an actual move
    // stamps lastNavEventTime.
    private fun moveRight(
        focusState: HomeFocusState,
        maxSidebarIndex: Int,
        categories: List<Category>,
        categoryHasMoreMap: Map<String, Boolean>,
    ): Boolean {
        if (focusState.isSidebarFocused) {
            // maxSidebarIndex is the inclusive upper bound, so focus stops on the last sidebar
            // entry.
            if (focusState.sidebarFocusIndex < maxSidebarIndex) {
                focusState.sidebarFocusIndex++
                focusState.lastNavEventTime = SystemClock.elapsedRealtime()
            }
        } else {
            val cat = categories.getOrNull(focusState.currentRowIndex)
            // Only navigable items count, plus one extra slot when the row supports View All. For
            // example, 5 navigable items with View All give maxIndex 5, and without it maxIndex 4.
            // A missing row gives -1, so focus never moves.
            val focusableItemCount = cat?.items?.let { navigableHomeItems(it).size } ?: 0
            val viewAllCount = if (cat != null && homeRowSupportsViewAll(cat, categoryHasMoreMap[cat.id] == true)) 1 else 0
            val maxIndex = focusableItemCount - 1 + viewAllCount
            if (focusState.currentItemIndex < maxIndex) {
                focusState.currentItemIndex++
                focusState.lastNavEventTime = SystemClock.elapsedRealtime()
            }
        }
        // Always consumed, even at the edge, so focus does not escape the home screen sideways.
        return true
    }

    // Mirror of moveRight. It stops at column 0 in a row and at index 0 in the sidebar.
    private fun moveLeft(
        focusState: HomeFocusState,
    ): Boolean {
        if (!focusState.isSidebarFocused) {
            if (focusState.currentItemIndex != 0) {
                focusState.currentItemIndex--
                focusState.lastNavEventTime = SystemClock.elapsedRealtime()
            }
        } else if (focusState.sidebarFocusIndex > 0) {
            focusState.sidebarFocusIndex--
            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
        }
        return true
    }

    // Returns false to leave the key unconsumed, true when it was consumed, or whatever the
    // Netflix-style handler returns when that handler claims the key.
    private fun handleKeyEvent(event: KeyEvent): Boolean? {
        // An open context menu or a focused WebView gets raw keys, so nothing here reacts.
        if (isContextMenuOpen) return false
        if (homeView.findFocus() is WebView) return false

        // While a trailer plays, navigation, select and back keys stop it.
        if (trailerIsPlaying && event.type == KeyEventType.KeyDown) {
            if (isArvioDpadNavigationKey(event.key) ||
                event.key == Key.Enter ||
                event.key == Key.DirectionCenter ||
                event.key == Key.Back
            ) {
                onTrailerStop()
                // Consuming the key here means the same press does not also navigate or go back.
                return true
            }
        }

        // Back is fully handled here on both KeyDown and KeyUp and is never passed on.
        if (event.key == Key.Back) {
            when (event.type) {
                KeyEventType.KeyDown -> {
                    val now = SystemClock.elapsedRealtime()
                    // When backPress.down accepts the press, a job waits BACK_HOLD_TO_HOME_MS. If
                    // backPress.hold still agrees at that later time, it runs returnHomeToStart,
                    // whose value is read then, so the latest lambda is used.
                    if (backPress.down(now)) {
                        backHoldJob.value = backScope.launch {
                            delay(BACK_HOLD_TO_HOME_MS)
                            if (backPress.hold(SystemClock.elapsedRealtime())) {
                                returnHomeToStart.value.invoke()
                            }
                        }
                    } else if (backPress.hold(now)) {
                        returnHomeToStart.value.invoke()
                    }
                }
                KeyEventType.KeyUp -> {
                    // A cancelled key-up tells backPress to cancel before finishBackPress decides
                    // what the release does.
                    if (event.nativeKeyEvent.isCanceled) {
                        backPress.cancel()
                    }
                    // finishBackPress also receives the hold job and the select-press state, so it
                    // can settle them on release.
                    finishBackPress(
                        backPress = backPress,
                        backHoldJob = backHoldJob,
                        returnHomeToStart = returnHomeToStart,
                        focusState = focusState,
                        onExitApp = onExitApp,
                        categories = categories,
                        netflix = netflix,
                        selectPressedInHome = selectPressedInHome,
                        selectDownAtMs = selectDownAtMs,
                        suppressNativeBackUntil = suppressNativeBackUntil,
                    )
                }
            }
            return true
        }
        if (
            event.type == KeyEventType.KeyUp &&
            isArvioDpadNavigationKey(event.key)
        ) {
            // Releasing a D-pad key resets the gate, so the next press starts fresh.
            dpadRepeatGate.reset()
        }
        // The gate sees the native key code, the repeat count and the current time. Any event it
        // skips is consumed without moving focus.
        if (
            event.type == KeyEventType.KeyDown &&
            isArvioDpadNavigationKey(event.key) &&
            dpadRepeatGate.shouldSkip(event.nativeKeyEvent.keyCode, event.nativeKeyEvent.repeatCount, SystemClock.elapsedRealtime())
        ) {
            return true
        }

        // Keep the focus indices consistent with the current rows.
        focusState.reconcile(categories, categoryHasMoreMap)

        // The Netflix-style home gets the key first when it is active.
        netflix?.let { nf ->
            handleNetflixHomeKey(event, nf, focusState, categories, isRtl, onBillboardOpen, onOpenContextMenu)
                ?.let {
                    selectPressedInHome.value = false
                    selectDownAtMs.value = 0L
                    return it
                }
        }

        val handled = when (event.type) {
            KeyEventType.KeyDown -> {
                when (event.key) {
                    Key.Enter, Key.DirectionCenter -> {
                        if (focusState.isSidebarFocused) {
                            // Handle sidebar selection on key down
                            if (hasProfile && focusState.sidebarFocusIndex == 0) {
                                onSwitchProfile()
                            } else {
                                when (topBarFocusedItem(focusState.sidebarFocusIndex, hasProfile)) {
                                    SidebarItem.SEARCH -> onNavigateToSearch()
                                    // Home, Movies and TV Shows only switch the tab mode (0, 1 or
                                    // 2) and leave focus in the sidebar.
                                    SidebarItem.HOME -> { HomeTabState.setMode(0); focusState.isSidebarFocused = true }
                                    SidebarItem.MOVIES -> { HomeTabState.setMode(1); focusState.isSidebarFocused = true }
                                    SidebarItem.TV_SHOWS -> { HomeTabState.setMode(2); focusState.isSidebarFocused = true }
                                    SidebarItem.TV -> onNavigateToTv(null, null)
                                    SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                    SidebarItem.SETTINGS -> onNavigateToSettings()
                                    // An index that maps to no item does nothing but is still
                                    // consumed.
                                    null -> Unit
                                }
                            }
                        } else {
                            // Record when select went down so key-up can
                            // tell a short click from a long press.
                            if (!selectPressedInHome.value) {
                                selectPressedInHome.value = true
                                selectDownAtMs.value = SystemClock.elapsedRealtime()
                            }
                        }
                        true
                    }
                    // Any direction key drops a pending select, so releasing Enter after moving
                    // does not open anything.
                    Key.DirectionUp -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        focusState.userHasNavigated = true
                        // Up in the sidebar has nowhere to go but is still consumed.
                        if (focusState.isSidebarFocused) {
                            // already at top
                        } else if (focusState.currentRowIndex > 0) {
                            // Despite the name, this is the row being left. Its column is saved by
                            // id so it can be restored on return.
                            val prevCategory = categories.getOrNull(focusState.currentRowIndex)
                            prevCategory?.id?.let { id ->
                                focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
                            }
                            focusState.currentRowIndex--
                            val nextCategory = categories.getOrNull(focusState.currentRowIndex)
                            // A row without a saved column starts at 0. restoredItemIndex then
                            // fits the stored value to the row's current contents.
                            val storedIdx = nextCategory?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: 0
                            focusState.currentItemIndex = if (nextCategory != null) {
                                focusState.restoredItemIndex(nextCategory, storedIdx)
                            } else 0
                            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                        } else {
                            // On the top row, Up moves to the sidebar after saving the column.
                            val currentCategory = categories.getOrNull(focusState.currentRowIndex)
                            currentCategory?.id?.let { id ->
                                focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
                            }
                            focusState.isSidebarFocused = true
                        }
                        true
                    }
                    Key.DirectionDown -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        focusState.userHasNavigated = true
                        // Leaving the sidebar returns to the current row. The fallback is the
                        // existing currentItemIndex rather than 0.
                        if (focusState.isSidebarFocused) {
                            focusState.isSidebarFocused = false
                            val nextCategory = categories.getOrNull(focusState.currentRowIndex)
                            val storedIdx = nextCategory?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: focusState.currentItemIndex
                            focusState.currentItemIndex = if (nextCategory != null) {
                                focusState.restoredItemIndex(nextCategory, storedIdx)
                            } else 0
                            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                        } else if (focusState.currentRowIndex < categories.size - 1) {
                            val currentCategory = categories.getOrNull(focusState.currentRowIndex)
                            currentCategory?.id?.let { id ->
                                focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
                            }
                            focusState.currentRowIndex++
                            val nextCategory = categories.getOrNull(focusState.currentRowIndex)
                            val storedIdx = nextCategory?.id?.let { focusState.rowItemIndicesByCategoryId[it] } ?: 0
                            focusState.currentItemIndex = if (nextCategory != null) {
                                focusState.restoredItemIndex(nextCategory, storedIdx)
                            } else 0
                            focusState.lastNavEventTime = SystemClock.elapsedRealtime()
                        }
                        true
                    }
                    Key.DirectionLeft -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        focusState.userHasNavigated = true
                        // In right-to-left layouts the physical Left key advances the index, and
                        // Right below does the reverse.
                        if (isRtl) moveRight(focusState, maxSidebarIndex, categories, categoryHasMoreMap) else moveLeft(focusState)
                    }
                    Key.DirectionRight -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        focusState.userHasNavigated = true
                        if (isRtl) moveLeft(focusState) else moveRight(focusState, maxSidebarIndex, categories, categoryHasMoreMap)
                    }
                    Key.Escape -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        // BACK from content row goes to sidebar, from sidebar exits app
                        if (!focusState.isSidebarFocused) {
                            val currentCategory = categories.getOrNull(focusState.currentRowIndex)
                            currentCategory?.id?.let { id ->
                                focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
                            }
                            focusState.isSidebarFocused = true
                        } else {
                            onExitApp()
                        }
                        true
                    }
                    Key.Menu, Key.Info -> {
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        // Menu/Info opens the context menu of the focused item.
                        if (!focusState.isSidebarFocused &&
                            !isFocusedItemViewAll(categories, focusState, categoryHasMoreMap)) {
                            // Only items accepted by isActionableHomeItem react. Sports items use
                            // their own click action instead of the context menu.
                            getFocusedItem(categories, focusState.currentRowIndex, focusState.currentItemIndex)?.takeIf(::isActionableHomeItem)?.let {
                                if (isSportsHomeItem(it)) {
                                    onSportsHomeItemClick(it)
                                } else {
                                    val category = categories.getOrNull(focusState.currentRowIndex)
                                    // The flag tells the context menu whether the item came from
                                    // the continue_watching row.
                                    onOpenContextMenu(it, category?.id == "continue_watching")
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }
            }
            KeyEventType.KeyUp -> {
                when (event.key) {
                    Key.Enter, Key.DirectionCenter -> {
                        // "View All" tile opens the category screen.
                        if (selectPressedInHome.value && !focusState.isSidebarFocused &&
                            isFocusedItemViewAll(categories, focusState, categoryHasMoreMap)) {
                            val cat = categories.getOrNull(focusState.currentRowIndex)
                            cat?.id?.let(onNavigateToCategory)
                            selectPressedInHome.value = false
                            selectDownAtMs.value = 0L
                            // Returns early with the press state already cleared, skipping the
                            // item handling below.
                            return true
                        }
                        // Only act when the select key went down on this screen.
                        if (selectPressedInHome.value && !focusState.isSidebarFocused) {
                            // Press duration from the timestamp recorded on
                            // key down. A threshold of 500ms separates a normal
                            // click from a long press, which opens the context menu.
                            val pressDuration = SystemClock.elapsedRealtime() - selectDownAtMs.value
                            getFocusedItem(categories, focusState.currentRowIndex, focusState.currentItemIndex)?.takeIf(::isActionableHomeItem)?.let { item ->
                                if (isSportsHomeItem(item)) {
                                    // Sports items take their click action whatever the press
                                    // duration.
                                    onSportsHomeItemClick(item)
                                } else if (pressDuration >= 500L) {
                                    val cat = categories.getOrNull(focusState.currentRowIndex)
                                    onOpenContextMenu(item, cat?.id == "continue_watching")
                                } else {
                            // Special handling for Live TV items
                            val isLiveTv = item.status?.startsWith("iptv:") == true
                            val liveTvCategoryId = if (isLiveTv) item.status?.removePrefix("iptv:")?.takeIf { it.isNotBlank() } else null
                            // Collection pills carry "collection:<id>" in the
                            // status field to signal their target.
                            val isCollection = item.status?.startsWith("collection:") == true
                            val collectionId = if (isCollection) item.status?.removePrefix("collection:")?.takeIf { it.isNotBlank() } else null

                            // Live TV is checked before collections. Anything else opens details,
                            // passing the next episode's season and episode numbers when the item
                            // has them.
                            when {
                                liveTvCategoryId != null -> onNavigateToTv(liveTvCategoryId, null)
                                collectionId != null -> onNavigateToCollection(collectionId)
                                else -> onNavigateToDetails(
                                    item.mediaType,
                                    item.id,
                                    item.nextEpisode?.seasonNumber,
                                    item.nextEpisode?.episodeNumber
                                )
                            }
                                }
                            }
                        }
                        // Cleared on every Enter or center release, including in the sidebar or on
                        // a non-actionable item, so the next click starts clean.
                        selectPressedInHome.value = false
                        selectDownAtMs.value = 0L
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }

        // Only D-pad KeyDown events that reached the default handling are recorded. Skipped
        // repeats and keys claimed by the Netflix-style handler returned earlier.
        if (
            event.type == KeyEventType.KeyDown &&
            isArvioDpadNavigationKey(event.key)
        ) {
            focusState.recordSelection(categories)
        }

        // False here means the key matched none of the branches above and is left for other
        // handlers.
        return handled
    }
}
