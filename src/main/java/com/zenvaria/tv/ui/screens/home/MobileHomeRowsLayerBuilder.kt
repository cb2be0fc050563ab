/*
 * Builds the lazy-list content of one horizontal home row: one media card per item, then at most
 * one trailing placeholder tile. The builder holds all row data and callbacks, and is then invoked
 * with a LazyListScope. In ranked rows, the first ten cards are wrapped so a rank ribbon can sit
 * over them. The trailing tile is either a clickable view-all box or a plain loading box, never
 * both. itemKeys is read by the same index as realItems.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.theme.BackgroundCard

internal class MobileHomeRowsLayerBuilder(
    private val realItems: List<MediaItem>,
    private val itemKeys: List<String>,
    private val isContinueWatching: Boolean,
    private val isRanked: Boolean,
    private val isCollectionRow: Boolean,
    private val cardLogoUrls: Map<String, String>,
    private val isPortrait: Boolean,
    private val rowMobileItemWidth: Dp,
    private val category: Category,
    private val showViewAll: Boolean,
    private val rowHasMore: Boolean,
    private val onItemClick: (MediaItem) -> Unit,
    private val onItemLongClick: ((MediaItem, Boolean) -> Unit)?,
    private val onViewAllCategory: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys are looked up by position, so itemKeys needs at least realItems.size entries.
        // Compose lazy lists reject duplicate keys, so those entries must also be distinct.
        scope.items(realItems.size, key = { itemKeys[it] }) { index ->
            val item = realItems[index]
            val currentItem = rememberUpdatedState(item)
            // The lambda is remembered once per item slot, but it reads currentItem at click time.
            // If the item at this key changes, the click still reports the latest item without
            // creating a new callback.
            val plainClick = remember { { onItemClick(currentItem.value) } }
            // Without a long-click handler, the card gets null and so has no long-click action.
            val longClick = if (onItemLongClick != null) {
                remember { { onItemLongClick(currentItem.value, isContinueWatching) } }
            } else {
                null
            }
            // Ranks shown are index + 1, so indexes 0 through 9 become ranks 1 to 10.
            if (isRanked && index < 10) {
                // The first ten cards of a ranked row carry a rank ribbon in the top-left corner.
                Box(
                    modifier = Modifier.width(rowMobileItemWidth),
                    contentAlignment = Alignment.TopStart,
                ) {
                    MediaCard(
                        item = item,
                        widthDp = rowMobileItemWidth,
                        isLandscape = !isPortrait,
                        logoUrl = if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"],
                        isContinueWatching = false,
                        showTitle = !item.collectionHideTitle,
                        isSelected = false,
                        onFocus = {},
                        onClick = plainClick,
                        onLongClick = longClick,
                    )
                    // zIndex(2f) draws the ribbon above the card that shares this Box.
                    TopRankRibbon(
                        index + 1,
                        false,
                        true,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .zIndex(2f)
                            .padding(start = 6.dp),
                    )
                }
            } else {
                MediaCard(
                    item = item,
                    widthDp = rowMobileItemWidth,
                    isLandscape = !isPortrait,
                    logoUrl = if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"],
                    isContinueWatching = isContinueWatching,
                    showTitle = !item.collectionHideTitle,
                    isSelected = false,
                    onFocus = {},
                    onClick = plainClick,
                    onLongClick = longClick,
                )
            }
        }
        // showViewAll takes precedence. A loading tile appears only when view-all is off and
        // rowHasMore is true.
        if (showViewAll) {
            // Both the key and contentType are prefixed with the category id, so each row's
            // trailing tile has its own key.
            scope.item(key = "${category.id}_view_all", contentType = "view_all_card") {
                Box(
                    modifier = Modifier
                        .width(rowMobileItemWidth)
                        .aspectRatio(
                            ratio = if (isPortrait) 0.667f else 1.778f,
                            matchHeightConstraintsFirst = false,
                        )
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.04f))
                        .border(1.dp, Color.White.copy(alpha = 0.16f), RoundedCornerShape(8.dp))
                        .clickable { onViewAllCategory(category.id) },
                )
            }
        } else if (rowHasMore) {
            // The loading tile has no click handler; it only reserves space in the row.
            scope.item(key = "${category.id}_loading_more", contentType = "loading_more_card") {
                Box(
                    modifier = Modifier
                        .width(rowMobileItemWidth)
                        .aspectRatio(
                            ratio = if (isPortrait) 0.667f else 1.778f,
                            matchHeightConstraintsFirst = false,
                        )
                        .clip(RoundedCornerShape(8.dp))
                        .background(BackgroundCard),
                )
            }
        }
    }
}
