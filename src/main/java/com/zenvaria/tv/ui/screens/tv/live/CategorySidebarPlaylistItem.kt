/*
 * Renders one playlist category row in a lazy sidebar list, labelled by its playlist group name
 * when present and by its label otherwise. Clicking selects the category through onSelect, while a
 * long press disarms menuSelectArmed and sets activeMenu to the category id. Focusing the row
 * records its key in lastFocusedCategoryKey, sets categoryHasHadFocus and reports false to
 * onTopBoundaryFocusChanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

private class CategorySidebarPlaylistItem(
    private val items: List<LiveCategory>,
    private val section: PlaylistCategorySection,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: Map<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val onSelect: (LiveCategory) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lockedGroupKeys: Set<String>,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val menuSelectArmed: MutableState<Boolean>,
    private val activeMenu: MutableState<String?>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Lock state comes from lockedGroupKeys and reaches the row as isLocked.
        val isLocked = isCategoryLocked(lockedGroupKeys, category)
        // The key includes the section id, so one category id in two sections yields two keys,
        // such as "playlist:s1:news" and "playlist:s2:news".
        val requestFocusKey = "playlist:${section.id}:${category.id}"
        val requester = rememberCategoryRequester(
            key = requestFocusKey,
            categoryId = category.id,
            selectedId = selectedId,
            isAll = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters
        )
        // The long press clears menuSelectArmed before setting activeMenu, and the row is
        // focusable only while contentVisible is true.
        SidebarRow(
            label = (category.playlistGroupName ?: category.label).liveCategoryLabel(),
            count = category.count,
            icon = category.iconFor(),
            isSelected = selectedId == category.id,
            isFocusable = contentVisible,
            onClick = { onSelect(category) },
            onFocusChanged = {
                lastFocusedCategoryKey.value = requestFocusKey
                categoryHasHadFocus.value = true
                onTopBoundaryFocusChanged(false)
            },
            onLongClick = {
                menuSelectArmed.value = false
                activeMenu.value = category.id
            },
            isLocked = isLocked,
            leadingWidth = 28.dp,
            focusRequester = requester
        )
    }
}
