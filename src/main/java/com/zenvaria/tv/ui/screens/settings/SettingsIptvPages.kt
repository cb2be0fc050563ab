/*
 * Draws the categories page of one IPTV source in settings, and the row pieces that page uses.
 * IptvCategoriesPage keeps no focus or selection of its own. It takes the focused row, the action
 * column and the held group from the caller, reports taps back through onRow and onToggleHold, and
 * sends every change to SettingsViewModel. For a Stalker portal a tab bar picks, through
 * catalogKind, whether the page lists live groups or the portal's movie or series categories. On a
 * touch device the lists are tapped and dragged. On a TV the key handler's index lights the rows,
 * and the list scrolls to follow it.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.ui.components.rememberDragReorderState
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** The focus tracker of the section list the rows are in, so D-pad focus scrolls them into view. */
internal val LocalSettingsFocusTracker = compositionLocalOf<SettingsFocusTracker?> { null }

/** Reports this row's place as focus slot [index] of the section to the section's focus tracker. */
fun Modifier.settingsFocusSlot(index: Int): Modifier = composed {
    // Read inside composed so each row gets the tracker provided where it sits. With the default
    // null (no provider above) the row gets no extra modifier and reports nothing.
    val tracker = LocalSettingsFocusTracker.current
    // With a tracker, each time the row is placed its layout coordinates go, together with index
    // and tracker, to a position callback.
    if (tracker == null) Modifier else Modifier.onGloballyPositioned(unnamed.IntCaseFunction(index, tracker, 3) as (androidx.compose.ui.layout.LayoutCoordinates) -> Unit)
}

/** The Stalker catalog kind a categories tab shows; the live tab shows playlist groups. */
fun StalkerCategoryTab.catalogKind(): StalkerCatalogKind? = when (this) {
    // The live tab maps to null, which the callers read as 'show playlist groups'. Both
    // IptvCategoriesPage and the settings screen branch on this null.
    StalkerCategoryTab.LIVE -> null
    StalkerCategoryTab.MOVIES -> StalkerCatalogKind.MOVIES
    StalkerCategoryTab.SERIES -> StalkerCatalogKind.SERIES
}

/** A live group row of the phone layout: tap hides or shows it, a long press drags it. */
@Composable
fun MobileIptvCategoryRow(group: String, hidden: Boolean, dragging: Boolean, canReorder: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier comes first in the chain, so anything it adds (such as a drag gesture)
    // wraps the fill, highlight, click and padding below. This row itself wires only the tap.
    Row(
        modifier.fillMaxWidth()
            .background(if (dragging) Color.White.copy(alpha = 0.14f) else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the leftover width, so the icons stay at the right end
        // and long names end in an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(group, style = ZenvariaTypography.body, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(stringResource(if (hidden) R.string.settings_hidden else R.string.settings_visible),
                style = ZenvariaTypography.caption, color = TextSecondary.copy(alpha = 0.7f))
        }
        // The icon has no description because the caption above already states hidden or visible
        // in words.
        Icon(if (hidden) Icons.Default.VisibilityOff else Icons.Default.Check, contentDescription = null, tint = TextSecondary, modifier = Modifier.size(20.dp))
        // The drag handle only shows that reordering is possible. It appears when canReorder is
        // true and has no action of its own.
        if (canReorder) {
            Spacer(Modifier.width(12.dp))
            Icon(Icons.Default.DragHandle, contentDescription = stringResource(R.string.settings_cd_drag_reorder), tint = TextSecondary, modifier = Modifier.size(20.dp))
        }
    }
}

/** A Stalker VOD or series category row of the phone layout: tap includes or skips it in search. */
@Composable
fun MobileStalkerCatalogRow(title: String, hidden: Boolean, showDivider: Boolean, onToggle: () -> Unit) {
    // The whole row is one click target; its caption says whether search skips the category or
    // includes it.
    Column {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, style = ZenvariaTypography.body, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(stringResource(if (hidden) R.string.settings_iptv_catalog_skipped else R.string.settings_iptv_catalog_searched),
                    style = ZenvariaTypography.caption, color = TextSecondary.copy(alpha = 0.7f))
            }
            Icon(if (hidden) Icons.Default.VisibilityOff else Icons.Default.Check, contentDescription = null, tint = TextSecondary, modifier = Modifier.size(20.dp))
        }
        // A 1dp divider under the row when showDivider is true; the caller decides which rows get
        // one.
        if (showDivider) Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.06f)))
    }
}

/**
 * The categories page of one playlist or portal: for a portal the tab bar (live, movies, series)
 * is row 0; the live tab lists the playlist's groups (reset order, show/hide all, then one row per
 * group to hide or pick up and move), the movie and series tabs the portal's categories to include
 * in or skip from search. Row numbers are the key handler's.
 */
@Composable
internal fun IptvCategoriesPage(
    uiState: SettingsUiState,
    viewModel: SettingsViewModel,
    isTouchDevice: Boolean,
    hasTabBar: Boolean,
    focusedIndex: Int,
    actionIndex: Int,
    heldGroup: String?,
    onToggleHold: (String) -> Unit,
    onRow: (Int) -> Unit,
) {
    // orEmpty keeps the id non-null for the lookups below and for the keys built from it.
    val playlistId = uiState.iptvSelectedPlaylistId.orEmpty()
    // kind is null for a plain playlist (no tab bar) and for the live tab. Only a portal on the
    // movies or series tab gets a catalog kind.
    val kind = if (hasTabBar) uiState.iptvCategoryTab.catalogKind() else null
    // The title prefers a playlist's display name from PanelHooks, then the portal's name with
    // that id, then empty text.
    val title = uiState.iptvPlaylists.firstOrNull { it.id == playlistId }?.let { com.zenvaria.tv.PanelHooks.getPlaylistDisplayName(it) }
        ?: uiState.iptvStalkerPortals.firstOrNull { it.id == playlistId }?.name.orEmpty()
    Column(Modifier.fillMaxSize()) {
        Text(title, style = ZenvariaTypography.body, color = TextSecondary, modifier = Modifier.padding(bottom = 8.dp))
        if (hasTabBar) {
            // The whole tab bar is focus slot 0; the key handler's action column picks the tab
            // inside it.
            Row(Modifier.settingsFocusSlot(0).padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StalkerCategoryTab.entries.forEach { tab ->
                    val selected = uiState.iptvCategoryTab == tab
                    // A tab is lit (white with black text) when row 0 is focused and actionIndex
                    // equals the tab's ordinal. The selected but unlit tab gets the dimmer fill.
                    val lit = focusedIndex == 0 && actionIndex == tab.ordinal
                    Text(
                        stringResource(when (tab) {
                            StalkerCategoryTab.LIVE -> R.string.iptv_import_live
                            StalkerCategoryTab.MOVIES -> R.string.iptv_import_vod
                            StalkerCategoryTab.SERIES -> R.string.iptv_import_series
                        }),
                        color = if (lit) Color.Black else TextPrimary, fontSize = 14.sp,
                        modifier = Modifier
                            .background(if (lit) Color.White else if (selected) Color.White.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(8.dp))
                            .clickable { onRow(0); viewModel.setIptvCategoryTab(tab) }
                            .padding(horizontal = 14.dp, vertical = 6.dp)
                    )
                }
            }
        }
        // The rows below start at 1 when the tab bar shows and at 0 otherwise, matching the key
        // handler's numbering.
        val top = if (hasTabBar) 1 else 0
        // A full-width text row at key-handler index row. It is lit only when focusedIndex equals
        // row, which the caller sets to -1 outside the content zone. A tap first moves focus to
        // the row through onRow, then runs its action.
        @Composable
        fun HeaderRow(row: Int, text: String, onClick: () -> Unit) {
            Text(text, color = TextPrimary, style = ZenvariaTypography.body,
                modifier = Modifier.settingsFocusSlot(row).fillMaxWidth()
                    .background(if (focusedIndex == row) Color.White.copy(alpha = 0.14f) else Color.Transparent, RoundedCornerShape(10.dp))
                    .clickable { onRow(row); onClick() }
                    .padding(horizontal = 16.dp, vertical = 10.dp))
        }
        // A portal's movie or series tab lists that portal's catalog categories.
        if (kind != null) {
            val categories = uiState.iptvCatalogCategories
            // Hidden categories are stored as keys that combine the portal id and the category id,
            // with one set per kind.
            val hiddenKeys = if (kind == StalkerCatalogKind.MOVIES) uiState.iptvHiddenVodCategories else uiState.iptvHiddenSeriesCategories
            // Reduces the stored keys to this portal's plain category ids, so rows can check by
            // id. A category counts as hidden only if its combined key for this portal is stored.
            val hiddenForPortal = HashSet(categories.map { it.id }.filter { PlaylistGroupKey.build(playlistId, it) in hiddenKeys })
            val onToggle: (String) -> Unit = { id -> viewModel.toggleIptvHiddenStalkerCategory(kind, playlistId, id) }
            if (categories.isNotEmpty()) {
                HeaderRow(top, stringResource(R.string.settings_iptv_select_all)) {
                    // The argument is true when the hidden count equals the category count, that
                    // is, when every category is hidden. It is false when any category shows.
                    viewModel.setAllIptvStalkerCategoriesVisible(kind, playlistId, hiddenForPortal.size == categories.size)
                }
            }
            val categoryListState = rememberLazyListState()
            // firstCategory is the key-handler row of the first category, derived from the
            // category count. focusedIndex - firstCategory is then a list position.
            val firstCategory = firstStalkerCategoryIndex(categories.size)
            // On a TV, each focus move inside the list scrolls so the focused item sits two items
            // below the top. Example: with firstCategory 2 and focusedIndex 9, the focused
            // category is item 7 and the list scrolls to item 5. Near the top the target is
            // clamped to 0. Focus on the tabs or the header leaves the scroll alone, and a failed
            // scroll is ignored.
            LaunchedEffect(focusedIndex, categories.size) {
                if (!isTouchDevice && focusedIndex - firstCategory in categories.indices) {
                    runCatching { categoryListState.animateScrollToItem((focusedIndex - firstCategory - 2).coerceAtLeast(0)) }
                }
            }
            LazyColumn(Modifier.fillMaxSize(), state = categoryListState) {
                // Touch rows are tapped directly, so there is no key-handler highlight and no
                // scroll effect.
                if (isTouchDevice) {
                    settingsListItems(categories, hiddenForPortal, onToggle, this)
                } else {
                    val first = firstCategory
                    // Items are keyed by category id, so a row keeps its state when the list
                    // changes. Each item draws through the focusable row content, which gets the
                    // first row index and the focused index to work out its own highlight.
                    items(categories.size, key = StalkerFocusableItemKeyLambda({ _, c -> (c as com.zenvaria.tv.data.api.StalkerApi.StalkerCategory).id }, categories),
                        contentType = StalkerFocusableItemNullKeyLambda(categories)) { i ->
                        StalkerCatalogFocusableItem(categories, first, focusedIndex, hiddenForPortal, onToggle)(this, i)
                    }
                }
            }
        } else {
            // The live tab, or any plain playlist, lists the playlist's groups.
            val groups = uiState.iptvLiveGroups
            // The hidden groups are combined playlist-and-group keys as well, as the select-all
            // check below builds them.
            val hiddenGroups = uiState.iptvHiddenGroups.toList()
            val onToggleHidden: (String) -> Unit = { group -> viewModel.toggleIptvHiddenGroup(playlistId, group) }
            // Reset order is always at row top. Select-all follows at top + 1, and only when
            // groups exist.
            HeaderRow(top, stringResource(R.string.settings_iptv_reset_order)) { viewModel.resetIptvGroupOrder(playlistId) }
            if (groups.isNotEmpty()) {
                HeaderRow(top + 1, stringResource(R.string.settings_iptv_select_all)) {
                    // The argument is true when every group of this playlist is hidden (checked by
                    // combined key), and false when any group shows.
                    viewModel.setAllIptvGroupsVisible(playlistId, groups.all { PlaylistGroupKey.build(playlistId, it) in uiState.iptvHiddenGroups })
                }
            }
            val listState = rememberLazyListState()
            if (isTouchDevice) {
                // A drop reports list indexes, and the group is looked up by the from index. An
                // index past the end of the current groups makes no call.
                val reorderState = rememberDragReorderState(listState) { _, from, to ->
                    groups.getOrNull(from)?.let { viewModel.dragIptvGroup(playlistId, it, from, to) }
                }
                LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    reorderListContent(groups, playlistId, hiddenGroups, reorderState, onToggleHidden, this)
                }
            } else {
                // first is derived from the groups and from whether the tab bar shows, so it
                // follows the header rows above and matches the key handler.
                val first = firstIptvGroupIndex(groups, hasTabBar)
                LaunchedEffect(focusedIndex, groups.size) {
                    // Same follow-scroll as the category list: the focused group sits two items
                    // below the top, clamped at 0, and a failed scroll is ignored.
                    if (focusedIndex - first in groups.indices) runCatching { listState.animateScrollToItem((focusedIndex - first - 2).coerceAtLeast(0)) }
                }
                // Built once per composition from the focus, the held group and the hidden groups,
                // then called for each item index.
                val content = IptvCategoryItem(groups, first, focusedIndex, heldGroup, playlistId, hiddenGroups, Pink, onToggleHidden, actionIndex, onToggleHold)
                LazyColumn(Modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Keys come from the group names. When the provider gives no key for an index,
                    // the index itself is the key.
                    val keyOf = IptvCategoryKeyProvider({ _, g -> g }, groups)
                    items(groups.size, key = { i -> keyOf(i) ?: i }, contentType = IptvCategoryContentTypes(groups)) { i ->
                        content(this, i)
                    }
                }
            }
        }
    }
}
