/*
 * Draws the card at one index of a horizontal row, sizing it from focus, current-row and
 * resting-poster state. Target width and height are animated over 220 ms and also handed to the
 * artwork loader. The focused card of the current row becomes a featured card with trailer
 * settings, and the rest use MediaCard. Nearing the end of a row with more content requests more
 * items, and the first ten real items can carry a rank ribbon.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

internal class NetflixContentRowItem(
    private val items: List<MediaItem>,
    private val categoryHasMore: Boolean,
    private val rowItems: List<MediaItem>,
    private val onLoadMore: () -> Unit,
    private val isCurrentRow: Boolean,
    private val focusedItemIndex: Int,
    private val restingPoster: Boolean,
    private val bigCardWidth: Float,
    private val focusedPosterWidth: Float,
    private val restingWidth: Float,
    private val bigCardHeight: Float,
    private val isContinueWatching: Boolean,
    private val latestOnItemClick: State<(MediaItem) -> Unit>,
    private val cardLogoUrls: Map<String, String?>,
    private val trailerKey: String?,
    private val trailerDelayMs: Long,
    private val trailerVolume: Float,
    private val onChannelCardPlaced: (LayoutCoordinates) -> Unit,
    private val isRanked: Boolean
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val isPlaceholder = item.isPlaceholder

        // Runs only within five of the end of rowItems; with 20 row items, indices 15 to 19
        // qualify.
        if (!isPlaceholder &&
            categoryHasMore &&
            index >= rowItems.size - 5
        ) {
            // Keyed on rowItems.size, so the request reruns only when that size changes, not on
            // every recomposition.
            LaunchedEffect(key1 = rowItems.size) { onLoadMore() }
        }

        // Remembered per item but reads the State when clicked, so the newest handler runs without
        // rebuilding the lambda.
        val onClick: () -> Unit = remember(item) { { latestOnItemClick.value(item) } }
        val isFocused = isCurrentRow && index == focusedItemIndex && !item.isPlaceholder
        // Wide (16:9) covers the focused card, and every card of a non-current row unless resting
        // cards are posters.
        val wide = isFocused || !(isCurrentRow || restingPoster)
        val targetCardWidth = if (isFocused) {
            bigCardWidth
        } else if (isCurrentRow) {
            focusedPosterWidth
        } else {
            restingWidth
        }
        // Current-row cards share bigCardHeight; elsewhere height follows the aspect, so a wide
        // card 320 wide is 180 high and a poster 120 wide is 180 high.
        val targetCardHeight = if (isCurrentRow) {
            bigCardHeight
        } else {
            targetCardWidth / if (wide) 16f / 9f else 2f / 3f
        }
        val cardWidth = animateDpAsState(
            targetValue = targetCardWidth.dp,
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            label = "netflixCardWidth"
        )
        val cardHeight = animateDpAsState(
            targetValue = targetCardHeight.dp,
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            label = "netflixCardHeight"
        )
        // Artwork is requested at the target size, not the animating one, with billboard art only
        // for wide cards.
        val artwork = if (item.isPlaceholder) {
            null
        } else {
            rememberNetflixArtwork(
                item = item,
                wantsBillboardImage = wide,
                widthDp = targetCardWidth.dp,
                heightDp = targetCardHeight.dp,
                episodeMode = isContinueWatching
            )
        }

        Box(
            modifier = Modifier.testTag("netflix_morph_${item.mediaType}_${item.id}"),
            contentAlignment = Alignment.TopStart
        ) {
            if (isCurrentRow && index == focusedItemIndex && !item.isPlaceholder) {
                val keyStr = "${item.mediaType}_${item.id}"
                NetflixFeaturedCard(
                    item = item,
                    logoUrl = cardLogoUrls[keyStr],
                    cardWidth = cardWidth.value,
                    cardHeight = cardHeight.value,
                    focused = true,
                    trailerUrl = trailerKey,
                    trailerInitialDelayMs = trailerDelayMs,
                    trailerVolume = trailerVolume,
                    onPositioned = onChannelCardPlaced,
                    fallbackBitmap = artwork
                )
            } else if (isCurrentRow) {
                // Unfocused current-row cards are always portrait and carry no logo.
                MediaCard(
                    item = item,
                    widthDp = cardWidth.value.value.dp,
                    isLandscape = false,
                    isContinueWatching = isContinueWatching,
                    onClick = onClick,
                    imagePainter = artwork,
                    heightDp = cardHeight.value.value.dp
                )
            } else {
                // Off the current row, orientation follows restingPoster and the logo uses the
                // same mediaType_id key as the featured card.
                MediaCard(
                    item = item,
                    widthDp = cardWidth.value.value.dp,
                    isLandscape = !restingPoster,
                    logoUrl = cardLogoUrls["${item.mediaType}_${item.id}"],
                    isContinueWatching = isContinueWatching,
                    onClick = onClick,
                    imagePainter = artwork,
                    heightDp = cardHeight.value.value.dp
                )
            }

            // Ranks come straight from the index, so a placeholder in the first ten skips its
            // number instead of shifting later ones.
            if (isRanked && index < 10 && !item.isPlaceholder) {
                TopRankRibbon(
                    rank = index + 1,
                    isFocused = isCurrentRow && index == focusedItemIndex,
                    useWideAspect = !isCurrentRow && !restingPoster,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 8.dp)
                )
            }
        }
    }
}
