/*
 * Renders one search-result card in a lazy row from the row's state. The item at index is copied
 * with a rebuilt title and subtitle and cleared date fields. That copy goes to MediaCard with a
 * test tag, a selected semantics flag and, on touch devices only, an extra clickable modifier. The
 * click callbacks are remembered per callback and item, so recompositions reuse them until either
 * changes.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

@Composable
internal fun LazyItemScope.RowItemCard(
        index: Int,
        items: List<MediaItem>,
        isTouchDevice: Boolean,
        isCurrentRow: Boolean,
        currentItemIndex: Int,
        itemWidth: Dp,
        isPortrait: Boolean,
        cardLogoUrls: Map<String, String?>,
        onItemClick: (MediaItem) -> Unit,
        category: Category,
) {
    val item = items[index]
    // Selection is shown only on non-touch devices, and only for the current index of the current
    // row.
    val itemIsFocused = !isTouchDevice && isCurrentRow && index == currentItemIndex
    val displayItem =
            item.copy(
                    title = buildCardTitle(item),
                    subtitle = buildCardSubtitle(item),
                    year = "",
                    releaseDate = null
            )
    val cardWidth = itemWidth
    val useLandscapeCards = !isPortrait
    val mediaType = item.mediaType
    // Logos are keyed by media type and id joined by an underscore, and an absent key gives a null
    // logo.
    val mediaLogoUrl = cardLogoUrls["${item.mediaType}_${item.id}"]
    val emptyAction = remember { NoOpAction }
    val onCardClick = remember(onItemClick, item) { CardItemClickAction(onItemClick, item) }
    val itemModifier =
            Modifier.testTag("search-card-${category.id}-${mediaType}-${item.id}")
                    .semantics(properties = remember(itemIsFocused) { SelectedSemanticsSetter(itemIsFocused) })
                    .then(
                            if (isTouchDevice) {
                                // Touch devices get their own clickable, and the card still
                                // receives onCardClick either way.
                                val touchClick = remember(onItemClick, item) { TouchItemClickAction(onItemClick, item) }
                                Modifier.clickable(onClick = touchClick)
                            } else {
                                Modifier
                            }
                    )
    MediaCard(
            item = displayItem,
            widthDp = cardWidth,
            isLandscape = useLandscapeCards,
            logoUrl = mediaLogoUrl,
            isContinueWatching = false,
            titleMaxLines = 2,
            subtitleMaxLines = 1,
            isSelected = itemIsFocused,
            onFocus = emptyAction,
            onClick = onCardClick,
            modifier = itemModifier
    )
}
