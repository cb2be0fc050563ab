/*
 * Renders one country entry of a lazy sidebar list and, when that country is the expanded one and
 * content is visible, its child categories as indented rows under it. Clicking the country toggles
 * expandedCountry between its id and null, then calls onSelectKeepOpen; clicking a child calls
 * onSelect. Every row's focus callback stores its own key in lastFocusedCategoryKey, sets
 * categoryHasHadFocus and reports false to onTopBoundaryFocusChanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Item content for a lazy list: index picks the country from items, and expandedCountry is shared
 * state holding at most one expanded country id.
 */
private class CategorySidebarCountryItem(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: Map<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val expandedCountry: MutableState<String?>,
    private val onSelectKeepOpen: (LiveCategory) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
    private val onSelect: (LiveCategory) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Only one country can be expanded at a time because expandedCountry holds a single id;
        // with it set to "de", only the "de" row shows children.
        val isExpanded = expandedCountry.value == category.id
        // Country keys carry a prefix so they stay apart from child keys; id "fr" gives
        // "country:fr".
        val requestFocusKey = "country:${category.id}"
        val requester = rememberCategoryRequester(
            key = requestFocusKey,
            categoryId = category.id,
            selectedId = selectedId,
            isAll = false,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters
        )
        // The click handler uses the isExpanded read in this composition, so clicking an already
        // expanded country writes null and collapses it.
        SidebarRow(
            label = category.label.liveCategoryLabel(),
            count = category.count,
            icon = null,
            isSelected = selectedId == category.id,
            isFocusable = contentVisible,
            onClick = {
                expandedCountry.value = if (isExpanded) null else category.id
                onSelectKeepOpen(category)
            },
            onFocusChanged = {
                lastFocusedCategoryKey.value = requestFocusKey
                categoryHasHadFocus.value = true
                onTopBoundaryFocusChanged(false)
            },
            categoryId = category.id,
            disclosureExpanded = isExpanded,
            hasChildren = category.children.isNotEmpty(),
            focusRequester = requester
        )
        // A collapsed country, or hidden content, emits only the country row.
        if (isExpanded && contentVisible) {
            for (child in category.children) {
                // A child sharing an id with a country still gets its own key: "country:child:fr"
                // versus "country:fr".
                val childRequestFocusKey = "country:child:${child.id}"
                val childRequester = rememberCategoryRequester(
                    key = childRequestFocusKey,
                    categoryId = child.id,
                    selectedId = selectedId,
                    isAll = false,
                    selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                    firstCategoryFocusRequester = firstCategoryFocusRequester,
                    categoryFocusRequesters = categoryFocusRequesters
                )
                SidebarRow(
                    label = child.label.liveCategoryLabel(),
                    count = child.count,
                    icon = null,
                    isSelected = selectedId == child.id,
                    isFocusable = contentVisible,
                    onClick = { onSelect(child) },
                    onFocusChanged = {
                        lastFocusedCategoryKey.value = childRequestFocusKey
                        categoryHasHadFocus.value = true
                        onTopBoundaryFocusChanged(false)
                    },
                    leadingWidth = 40.dp,
                    childTextSize = 11.sp,
                    focusRequester = childRequester
                )
            }
        }
    }
}
