/*
 * Builds the Live TV category sidebar as a single `LazyColumn`: two action rows, the playlist
 * provider rows, then the top, global and adult category rows, which are drawn by row factories
 * that receive the sidebar's shared state. That state is held in `CategorySidebar`: whether All is
 * expanded, a map from row key to focus requester, the last focused row key, whether a category
 * row has had focus, and the open menu. `rememberCategoryRequester` gives the selected row the
 * caller's requester and the first row a shared one, and registers each row's requester in the map
 * while the row is shown. A long select or Menu on a row can open a `CategoryMenuState`, and the
 * column's preview key handler receives the menu's actions; each action closes the menu before
 * acting. Favourite and locked groups are both matched by the key "playlistId::group".
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import kotlinx.coroutines.launch

/** The open category menu: the category it was opened on, whether that group is locked, and the focused action. */
data class CategoryMenuState(val category: LiveCategory, val locked: Boolean, val focusedIndex: Int = 0)

/** The icon of a top-tier category; playlist groups have none. */
fun LiveCategory.iconFor(): ImageVector? = when (id) {
    "all" -> Icons.Filled.List
    "fav" -> Icons.Filled.Star
    "recent" -> Icons.Filled.DateRange
    else -> null
}

/** Whether [category] is a playlist group among [lockedGroupKeys] ("playlistId::group"). */
fun isCategoryLocked(lockedGroupKeys: Set<String>, category: LiveCategory): Boolean {
    // Rows without a playlist group, such as the top tier, are never locked. For example,
    // `playlistId` "p1" with group "News" is looked up as "p1::News".
    val group = category.playlistGroupName ?: return false
    return "${category.playlistId}::$group" in lockedGroupKeys
}

/** Whether [id] is [category] or one of its descendants. */
fun containsId(category: LiveCategory, id: String): Boolean =
    category.id == id || category.children.any { containsId(it, id) }

/** What every sidebar row does when it gains focus: the sidebar has had focus, and the row is not the top boundary. */
fun onCategoryFocused(onTopBoundaryFocusChanged: (Boolean) -> Unit, categoryHasHadFocusDelegate: MutableState<Boolean>) {
    // Marks that a category row has held focus at least once; the flag is never reset to false
    // here.
    categoryHasHadFocusDelegate.value = true
    // Always reports false, so none of the rows that use this helper counts as the top boundary.
    onTopBoundaryFocusChanged(false)
}

fun updateLastFocusedCategoryKey(lastFocusedCategoryKey: MutableState<String?>, key: String) {
    // Keeps only the most recent key; each focus change overwrites it.
    lastFocusedCategoryKey.value = key
}

/** Opens the menu of [cat] on its first action; [selectArmed] says whether a select key-up may already run it. */
fun openCategoryMenu(
    lockedGroupKeys: Set<String>,
    menuSelectArmed: MutableState<Boolean>,
    activeMenu: MutableState<CategoryMenuState?>,
    cat: LiveCategory,
    selectArmed: Boolean,
) {
    // Records whether the select key-up that follows may already run an action.
    menuSelectArmed.value = selectArmed
    // The lock state is captured when the menu opens and `focusedIndex` starts at 0. A later
    // change to `lockedGroupKeys` does not update the open menu's lock label until the menu is
    // opened again.
    activeMenu.value = CategoryMenuState(cat, isCategoryLocked(lockedGroupKeys, cat))
}

fun runActiveMenuAction(actions: List<() -> Unit>, index: Int) {
    // `getOrNull` makes an index outside the list do nothing; for example, index 2 with two
    // actions, or -1.
    actions.getOrNull(index)?.invoke()
}

/**
 * The focus requester of a sidebar row: the selected category's requester on the selected row,
 * the first-category requester on the first row, else the row's own. Each row's requester is kept
 * in [categoryFocusRequesters] under [rowKey] while the row is shown.
 */
@Composable
fun rememberCategoryRequester(
    rowKey: String,
    categoryId: String,
    selectedId: String,
    isFirst: Boolean,
    selectedCategoryFocusRequester: FocusRequester,
    firstCategoryFocusRequester: FocusRequester,
    categoryFocusRequesters: MutableMap<String, FocusRequester>,
): FocusRequester {
    // Keyed on `rowKey`, so the row keeps the same requester across recompositions and gets a new
    // one only when its key changes.
    val own = remember(rowKey) { FocusRequester() }
    // Selected wins over first. If the first row is also the selected one, it takes the selected
    // requester, and `firstCategoryFocusRequester` is attached to no row in that composition.
    val requester = when {
        categoryId == selectedId -> selectedCategoryFocusRequester
        isFirst -> firstCategoryFocusRequester
        else -> own
    }
    // Keyed on both values, so the map is updated when a row switches requester, for example on
    // becoming selected.
    DisposableEffect(rowKey, requester) {
        categoryFocusRequesters[rowKey] = requester
        // The identity check stops an old disposal from removing a newer requester that was
        // registered under the same key.
        onDispose { if (categoryFocusRequesters[rowKey] === requester) categoryFocusRequesters.remove(rowKey) }
    }
    return requester
}

/**
 * One row of the category sidebar. Select picks it; select held (or Menu, or a long touch) runs
 * [onLongClick]. [onTopBoundaryFocusChanged] runs when the row gains focus.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SidebarRow(
    label: String,
    count: Int,
    icon: ImageVector?,
    active: Boolean,
    contentVisible: Boolean,
    onClick: () -> Unit,
    onTopBoundaryFocusChanged: () -> Unit,
    focusRequester: FocusRequester,
    locked: Boolean = false,
    expandable: Boolean = false,
    expanded: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    iconStart: Dp = 10.dp,
    labelFontSize: TextUnit = LiveType.catLabel.fontSize,
    flagEmoji: String? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val selectPressed = remember { mutableStateOf(false) }
    val longPressTriggered = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The colour precedence is focused, then active, then dimmed, matching the background below.
    val fg = if (focused) Color.Black else if (active) LiveColors.fg else LiveColors.fgDim
    // `focusRequester` comes before `focusProperties`, so a row with hidden content can still be
    // targeted but cannot take focus (`canFocus` is false).
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 1.dp)
            .focusRequester(focusRequester)
            .focusProperties { canFocus = contentVisible }
            .onFocusChanged {
                // `hasFocus` keeps the highlight while a child of the row holds focus.
                focused = it.hasFocus
                if (it.hasFocus) onTopBoundaryFocusChanged()
            }
            .background(
                when {
                    focused -> Color.White
                    active -> LiveColors.focusBg
                    else -> Color.Transparent
                },
                RoundedCornerShape(LiveDims.cellRadius),
            )
            .onKeyEvent { event ->
                val isSelect = event.key == Key.DirectionCenter || event.key == Key.Enter
                // These keys are handled only when `onLongClick` is given; otherwise the handler
                // returns false and `combinedClickable` handles select.
                when {
                    onLongClick != null && event.key == Key.Menu && event.type == KeyEventType.KeyDown -> {
                        // `repeatCount` 0 means a held Menu key runs `onLongClick` once; the
                        // repeated key-downs are still consumed.
                        if (event.nativeKeyEvent.repeatCount == 0) onLongClick()
                        true
                    }
                    onLongClick != null && isSelect && event.type == KeyEventType.KeyDown -> {
                        // Only the first key-down arms the press. Auto-repeat key-downs are
                        // consumed without launching a second `sidebarRowLongPress`.
                        if (event.nativeKeyEvent.repeatCount == 0) {
                            selectPressed.value = true
                            // The flag is cleared before launching, so a long press left over from
                            // an earlier press cannot suppress this click.
                            longPressTriggered.value = false
                            scope.launch { sidebarRowLongPress(onLongClick, selectPressed, longPressTriggered) }
                        }
                        true
                    }
                    onLongClick != null && isSelect && event.type == KeyEventType.KeyUp -> {
                        // The press state is per row. A key-up that arrives without this row's own
                        // key-down, for example after focus moved here mid-press, does not click.
                        val wasPressed = selectPressed.value
                        selectPressed.value = false
                        // A short press clicks on key-up; if `longPressTriggered` was set during
                        // the hold, the key-up only ends the press.
                        if (wasPressed && !longPressTriggered.value) onClick()
                        true
                    }
                    else -> false
                }
            }
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(start = iconStart, end = 10.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Drawn only on the active row, before any icon.
        if (active) Box(Modifier.width(LiveDims.activeIndicator).size(LiveDims.activeIndicator, 14.dp).background(liveAccent()))
        // The lock icon takes the place of the category icon and the flag, so a locked row shows
        // neither.
        when {
            locked -> Icon(Icons.Filled.Lock, contentDescription = null, tint = fg, modifier = Modifier.padding(start = 4.dp).size(14.dp))
            icon != null -> Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.padding(start = 4.dp).size(14.dp))
            flagEmoji != null -> Text(flagEmoji, style = LiveType.catLabel.copy(fontSize = labelFontSize), modifier = Modifier.padding(start = 4.dp))
        }
        // With content hidden, only the indicator and icon are drawn, and the row cannot take
        // focus.
        if (contentVisible) {
            Text(
                label,
                style = LiveType.catLabel.copy(color = fg, fontSize = labelFontSize),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 8.dp).weight(1f),
            )
            // The count turns black with the label when the row is focused, so it stays readable
            // on the white background.
            Text(count.toString(), style = LiveType.numberMono.copy(color = if (focused) Color.Black else LiveColors.fgMute))
            // The arrow points down while the row is expanded and right while it is collapsed.
            if (expandable) {
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = fg,
                    modifier = Modifier.padding(start = 4.dp).size(14.dp),
                )
            }
        }
    }
}

/** A sidebar row that opens something (channel search, the sports guide) rather than a group. */
@Composable
private fun SidebarAction(text: String, onClick: () -> Unit) {
    // Same highlight as `SidebarRow`, but no long press and no focus requester.
    var focused by remember { mutableStateOf(false) }
    Text(
        text,
        style = LiveType.catLabel.copy(color = if (focused) Color.Black else LiveColors.fgDim),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .onFocusChanged { focused = it.hasFocus }
            .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(LiveDims.cellRadius))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    )
}

/**
 * The category sidebar of Live TV: channel search and the sports guide, the playlists to choose
 * from, the top tier (All, which opens into countries and their groups; Favorites; Recent), the
 * playlist groups and the adult groups. A long select (or Menu) on a row opens its menu, which
 * the sidebar's key handler runs; Right moves to the guide.
 */
@Composable
fun CategorySidebar(
    requester: FocusRequester,
    onSearch: () -> Unit,
    onSports: () -> Unit,
    tree: LiveCategoryTree,
    providers: List<TvProviderFilter>,
    selectedProvider: String,
    onSelectProvider: (TvProviderFilter) -> Unit,
    selectedId: String,
    favoriteGroups: List<String>,
    lockedGroupKeys: Set<String>,
    onSelect: (String) -> Unit,
    onToggleFavoriteGroup: (LiveCategory) -> Unit,
    onMoveRight: () -> Unit,
    onToggleLock: (LiveCategory, Boolean) -> Unit = { _, _ -> },
) {
    // `rememberSaveable` keeps All expanded across activity recreation; the other remembered
    // states start over.
    val expandedAll = rememberSaveable { mutableStateOf(false) }
    val firstCategoryFocusRequester = remember { FocusRequester() }
    // Filled and pruned by `rememberCategoryRequester`, keyed by row key.
    val categoryFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    val lastFocusedCategoryKey = remember { mutableStateOf<String?>(null) }
    val categoryHasHadFocus = remember { mutableStateOf(false) }
    val activeMenu = remember { mutableStateOf<CategoryMenuState?>(null) }
    val menuSelectArmed = remember { mutableStateOf(false) }
    // A no-op that is passed to the row factories in place of a real boundary callback.
    val onTopBoundaryFocusChanged: (Boolean) -> Unit = {}
    // Closes any open menu before reporting the selection, so a menu is never left open over a
    // newly selected category.
    val select: (String) -> Unit = { id ->
        activeMenu.value = null
        onSelect(id)
    }

    // Read once per composition; the labels and entries below are all built from this value.
    val menu = activeMenu.value
    val favoriteLabel = stringResource(
        if (menu?.category?.let { "${it.playlistId}::${it.playlistGroupName}" in favoriteGroups } == true) {
            R.string.live_menu_group_favorite_remove
        } else {
            R.string.live_menu_group_favorite_add
        },
    )
    // The label follows the lock state captured when the menu opened.
    val lockLabel = stringResource(if (menu?.locked == true) R.string.live_menu_group_unlock else R.string.live_menu_group_lock)
    // Only playlist groups get actions. Other categories get an empty list, and the menu is then
    // not drawn.
    val menuEntries: List<Pair<String, () -> Unit>> = if (menu?.category?.playlistGroupName != null) {
        listOf(
            favoriteLabel to { activeMenu.value = null; onToggleFavoriteGroup(menu.category) },
            lockLabel to { activeMenu.value = null; onToggleLock(menu.category, menu.locked) },
        )
    } else {
        emptyList()
    }
    // The star is only added to the label; the `id` is unchanged, so the row keys and selection
    // stay the same. For example, a favourite "News" shows as "★ News".
    val global = tree.global.categories.map { category ->
        if (category.playlistGroupName != null && "${category.playlistId}::${category.playlistGroupName}" in favoriteGroups) {
            category.copy(label = "★ " + category.label)
        } else {
            category
        }
    }
    // The tier prefix keeps the keys unique when the same category `id` appears in both the top
    // and the global tier; `LazyColumn` needs unique keys.
    val topKey: (Int, LiveCategory) -> Any = { _, category -> "top:" + category.id }
    val globalKey: (Int, LiveCategory) -> Any = { _, category -> "global:" + category.id }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // The sidebar takes 0.8 of the expanded sidebar width.
    Box(Modifier.width(LiveDims.sidebarExpanded * 0.8f).fillMaxHeight().background(LiveColors.panel)) {
        LazyColumn(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent(CategorySidebarKeyHandler(isRtl, menuEntries.map { it.second }, onMoveRight, activeMenu, menuSelectArmed))
                .padding(vertical = 12.dp),
        ) {
            item(key = "search") { SidebarAction(stringResource(R.string.live_search_channels), onSearch) }
            item(key = "sports") { SidebarAction(stringResource(R.string.live_sports_guide), onSports) }
            // Keyed by provider `id`, so the keys stay distinct from the category keys, which
            // carry their own prefixes.
            items(providers, key = { "provider:" + it.id }) { provider ->
                var focused by remember { mutableStateOf(false) }
                // Exactly one provider is marked selected when its `id` matches; the id "all"
                // shows a localised label instead of its own.
                val selected = provider.id == selectedProvider
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 1.dp)
                        .onFocusChanged { focused = it.hasFocus }
                        .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(LiveDims.cellRadius))
                        .clickable { onSelectProvider(provider) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        (if (selected) "● " else "○ ") + if (provider.id == "all") stringResource(R.string.live_all_playlists) else provider.label,
                        style = LiveType.bodySynopsis.copy(color = if (focused) Color.Black else if (selected) LiveColors.fg else LiveColors.fgDim),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Text(provider.count.toString(), style = LiveType.numberMono.copy(color = if (focused) Color.Black else LiveColors.fgMute))
                }
            }
            // The factory returns a lambda that is applied to this item scope and index. `select`
            // is passed twice, so both of its callbacks close the menu and select.
            items(tree.top.size, key = CategorySidebarTopItemKey(topKey, tree.top), contentType = CategorySidebarTopItemType(tree.top)) { index ->
                CategorySidebarTopItem(
                    tree.top, selectedId, requester, firstCategoryFocusRequester, categoryFocusRequesters, true,
                    expandedAll, select, select, onTopBoundaryFocusChanged, lastFocusedCategoryKey, categoryHasHadFocus,
                )(this, index)
            }
            // Global rows also receive the lock keys and the menu states, which lets them open a
            // group menu.
            items(global.size, key = CategorySidebarGlobalItemKey(globalKey, global), contentType = CategorySidebarGlobalItemType(global)) { index ->
                CategorySidebarGlobalItem(
                    global, selectedId, requester, firstCategoryFocusRequester, categoryFocusRequesters, true,
                    select, onTopBoundaryFocusChanged, lockedGroupKeys, lastFocusedCategoryKey, categoryHasHadFocus,
                    menuSelectArmed, activeMenu,
                )(this, index)
            }
            // The index in the key keeps the keys unique even if two adult categories share an
            // `id`.
            items(tree.adult.size, key = { "adult:" + tree.adult[it].id + ":" + it }, contentType = { null }) { index ->
                CategoryRowLambda(
                    tree.adult, selectedId, requester, firstCategoryFocusRequester, categoryFocusRequesters, true,
                    select, onTopBoundaryFocusChanged, lastFocusedCategoryKey, categoryHasHadFocus,
                )(this, index)
            }
        }
        // A menu opened on a category with no actions is not drawn, even though `activeMenu` holds
        // it.
        if (menu != null && menuEntries.isNotEmpty()) {
            CategoryMenu(menu, menuEntries, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** The menu of a category, drawn over the sidebar; the sidebar's key handler moves and runs it. */
@Composable
private fun CategoryMenu(menu: CategoryMenuState, entries: List<Pair<String, () -> Unit>>, modifier: Modifier) {
    Column(
        modifier.fillMaxWidth().padding(8.dp).background(LiveColors.panelRaised, RoundedCornerShape(10.dp)).padding(8.dp),
    ) {
        Text(liveCategoryLabel(menu.category.label), style = LiveType.bodySynopsis.copy(color = LiveColors.fgMute), modifier = Modifier.padding(6.dp))
        // The highlight follows `menu.focusedIndex` rather than real focus; the items are
        // clickable only for touch.
        entries.forEachIndexed { index, (label, action) ->
            val focused = index == menu.focusedIndex
            Text(
                label,
                style = LiveType.catLabel.copy(color = if (focused) Color.Black else LiveColors.fg),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
                    .clickable(onClick = action)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            )
        }
        // Adds a little space below the last menu entry.
        Spacer(Modifier.size(2.dp))
    }
}
