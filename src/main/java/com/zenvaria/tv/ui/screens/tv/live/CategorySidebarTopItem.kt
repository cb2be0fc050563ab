/*
 * Renders one entry of the top category section. When that entry is the "all" category with
 * children and expandedAll is true, it also renders those children, and under any child matching
 * containsId, that child's own children, all within the same lazy item. Each level has its own
 * row-key prefix ("top:", "top:child:", "top:grandchild:"), its own indent and font size, and its
 * own click and focus action classes. All levels share the selected id, the focus requester map
 * and the focus-tracking MutableState holders.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * expandedAll is read on each invocation, while lastFocusedCategoryKey and categoryHasHadFocus are
 * handed to the focus actions of every level.
 */
internal class CategorySidebarTopItem(
    private val items: List<LiveCategory>,
    private val selectedId: String,
    private val selectedCategoryFocusRequester: FocusRequester,
    private val firstCategoryFocusRequester: FocusRequester,
    private val categoryFocusRequesters: MutableMap<String, FocusRequester>,
    private val contentVisible: Boolean,
    private val expandedAll: MutableState<Boolean>,
    private val onSelectKeepOpen: (String) -> Unit,
    private val onSelect: (String) -> Unit,
    private val onTopBoundaryFocusChanged: (Boolean) -> Unit,
    private val lastFocusedCategoryKey: MutableState<String?>,
    private val categoryHasHadFocus: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Only id "all" can expand. For example, "all" with 3 children gives true, but "sports"
        // with 3 children gives false and renders as a plain row.
        val hasChildren = category.id == "all" && category.children.isNotEmpty()
        // Reading expandedAll.value during composition makes a toggle recompose this item, which
        // adds or removes the nested rows.
        val expanded = hasChildren && expandedAll.value
        val rowKey = "top:${category.id}"
        // isFirst is true only for index 0, while children, grandchildren and global rows always
        // pass false.
        val focusRequester = rememberCategoryRequester(
            rowKey = rowKey,
            categoryId = category.id,
            selectedId = selectedId,
            isFirst = index == 0,
            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            categoryFocusRequesters = categoryFocusRequesters
        )
        SidebarRow(
            label = liveCategoryLabel(category.label),
            count = category.count,
            icon = category.iconFor(),
            active = selectedId == category.id,
            contentVisible = contentVisible,
            expandable = hasChildren,
            expanded = expanded,
            onClick = remember(hasChildren, expandedAll, onSelectKeepOpen, category, onSelect) {
                // hasChildren and expandedAll are remember keys, so the action is rebuilt when the
                // row gains or loses children. expandedAll goes in as the state holder itself, not
                // its current value.
                CategorySidebarAllGroupAction(hasChildren, onSelectKeepOpen, category, onSelect, expandedAll)
            },
            onTopBoundaryFocusChanged = remember(rowKey, onTopBoundaryFocusChanged) {
                CategorySidebarItemFocusAction(rowKey, lastFocusedCategoryKey, onTopBoundaryFocusChanged, categoryHasHadFocus)
            },
            focusRequester = focusRequester
        )
        // Nested rows are emitted only while both expanded and contentVisible are true, so a
        // hidden sidebar shows just the parent row.
        if (expanded && contentVisible) {
            // Children follow the parent row in list order inside this single lazy item, so the
            // lazy list treats parent and children as one entry.
            category.children.forEach { child ->
                val childRowKey = "top:child:${child.id}"
                val childRequester = rememberCategoryRequester(
                    rowKey = childRowKey,
                    categoryId = child.id,
                    selectedId = selectedId,
                    isFirst = false,
                    selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                    firstCategoryFocusRequester = firstCategoryFocusRequester,
                    categoryFocusRequesters = categoryFocusRequesters
                )
                // A child is marked expandable when it has children and expanded when containsId
                // finds selectedId in it. That same test below decides whether its grandchildren
                // are drawn.
                SidebarRow(
                    label = liveCategoryLabel(child.label),
                    count = child.count,
                    icon = child.iconFor(),
                    active = selectedId == child.id,
                    contentVisible = contentVisible,
                    iconStart = 28.dp,
                    labelFontSize = 11.sp,
                    flagEmoji = child.flagEmoji,
                    expandable = child.children.isNotEmpty(),
                    expanded = containsId(child, selectedId),
                    onClick = remember(onSelect, child) { CategorySidebarChildSelectAction(onSelect, child) },
                    onTopBoundaryFocusChanged = remember(childRowKey, onTopBoundaryFocusChanged) {
                        CategorySidebarChildFocusAction(childRowKey, lastFocusedCategoryKey, onTopBoundaryFocusChanged, categoryHasHadFocus)
                    },
                    focusRequester = childRequester
                )
                // Grandchildren are drawn only under a child where containsId(child, selectedId)
                // holds, so other children stay collapsed even if they have children.
                if (containsId(child, selectedId)) {
                    child.children.forEach { grandchild ->
                        val grandchildRowKey = "top:grandchild:${grandchild.id}"
                        val grandchildRequester = rememberCategoryRequester(
                            rowKey = grandchildRowKey,
                            categoryId = grandchild.id,
                            selectedId = selectedId,
                            isFirst = false,
                            selectedCategoryFocusRequester = selectedCategoryFocusRequester,
                            firstCategoryFocusRequester = firstCategoryFocusRequester,
                            categoryFocusRequesters = categoryFocusRequesters
                        )
                        // Grandchild rows pass no expandable, expanded or flag values and render
                        // nothing beneath them, so nesting stops at three levels, indented 48.dp
                        // against 28.dp for children.
                        SidebarRow(
                            label = liveCategoryLabel(grandchild.label),
                            count = grandchild.count,
                            icon = grandchild.iconFor(),
                            active = selectedId == grandchild.id,
                            contentVisible = contentVisible,
                            iconStart = 48.dp,
                            labelFontSize = 10.5.sp,
                            onClick = remember(onSelect, grandchild) { CategorySidebarGrandchildSelectAction(onSelect, grandchild) },
                            onTopBoundaryFocusChanged = remember(grandchildRowKey, onTopBoundaryFocusChanged) {
                                CategorySidebarGrandchildFocusAction(grandchildRowKey, lastFocusedCategoryKey, onTopBoundaryFocusChanged, categoryHasHadFocus)
                            },
                            focusRequester = grandchildRequester
                        )
                    }
                }
            }
        }
    }
}
