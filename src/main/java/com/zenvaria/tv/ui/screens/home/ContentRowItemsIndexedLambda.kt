/*
 * Renders one card of a horizontal content row for a lazy-list index. It picks a ranked card with
 * a rank ribbon, a plain card, or a widening featured card when the focused card is expanded.
 * Row-wide settings are fixed at construction, so each call only supplies the scope and index.
 * Focus and click handlers are read through State holders, so cards always call the newest
 * handlers. When the index nears the end of the rendered items, it asks for more items once per
 * rendered size.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.FeaturedMediaCard
import com.zenvaria.tv.ui.components.MediaCard

internal class ContentRowItemsIndexedLambda(
    private val items: List<MediaItem>,
    private val effectiveCategoryHasMore: Boolean,
    private val itemsToRender: List<MediaItem>,
    private val onLoadMore: () -> Unit,
    private val isCurrentRow: Boolean,
    private val focusedCardIndex: Int,
    private val isRanked: Boolean,
    private val isCollectionRow: Boolean,
    private val cardLogoUrls: Map<String, String>,
    private val hasFeaturedCard: Boolean,
    private val featuredExpanded: Boolean,
    private val itemWidth: Float,
    private val effectivePosterMode: Boolean,
    private val featuredTrailerKey: String,
    private val featuredTrailerVolume: Float,
    private val autoplayNotBeforeMs: Long,
    private val isFastScrolling: Boolean,
    private val isContinueWatching: Boolean,
    private val latestOnItemFocused: State<(MediaItem, Int) -> Unit>,
    private val latestOnItemClick: State<(MediaItem) -> Unit>,
    private val railFocusOverlayActive: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be valid in items. The load-more check below measures against
        // itemsToRender instead.
        val item = items[index]
        val isPlaceholder = item.isPlaceholder

        // Trigger load more when near the end of current items
        if (!isPlaceholder && effectiveCategoryHasMore && index >= itemsToRender.size - 5) {
            // Example: with 20 rendered items, indices 15 to 19 qualify. Keying on the size means
            // onLoadMore runs once per size, and runs again only after the list has grown.
            val renderedSize = itemsToRender.size
            androidx.compose.runtime.LaunchedEffect(renderedSize) {
                onLoadMore()
            }
        }

        // Only the current row can have a focused card, so other rows never show selection or
        // expansion.
        val isFocused = isCurrentRow && index == focusedCardIndex
        // Card callbacks read the latest item and handlers through State, so they stay stable.
        val itemState = androidx.compose.runtime.rememberUpdatedState(item)
        // The lambda is rebuilt only when the index changes. The item is read through itemState,
        // so a slot reused for a new item reports that item.
        val onFocused = androidx.compose.runtime.remember(index) {
            { latestOnItemFocused.value(itemState.value, index) }
        }
        // Click needs no index, so one lambda is kept for the card's lifetime.
        val onClick = androidx.compose.runtime.remember { { latestOnItemClick.value(itemState.value) } }
        // The first ten cards of a ranked row carry a rank ribbon.
        if (isRanked && index < 10) {
            // Collection cards show no logo.
            val rowLogoUrl = if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"]
            // An expanded featured card replaces the ranked card, so no ribbon is drawn while it
            // is expanded.
            if (hasFeaturedCard && isFocused && featuredExpanded) {
                // The featured card grows from the item width; its height follows the animated width.
                val featuredWidthAnim = androidx.compose.runtime
                    .remember { androidx.compose.animation.core.Animatable(itemWidth) }
                // This runs once each time this branch enters composition. Leaving the branch
                // drops the Animatable, so the next expansion starts again from itemWidth.
                androidx.compose.runtime.LaunchedEffect(Unit) {
                    featuredWidthAnim.animateTo(360f)
                }
                val animatedFeaturedWidth = featuredWidthAnim.value.dp
                Box(modifier = Modifier.width(animatedFeaturedWidth)) {
                    val animatedFeaturedHeightBase = if (effectivePosterMode) {
                        // Poster height grows with width progress. For example, with itemWidth 240
                        // and a current width of 300, progress is 60/120 = 0.5, so the height is
                        // 0.5 × 45 + 157.5 = 180dp. At the full 360dp width the height is 202.5dp.
                        val progress = ((animatedFeaturedWidth.value - itemWidth) / (360f - itemWidth))
                            .coerceIn(0f, 1f)
                        (progress * 45f + 157.5f).dp
                    } else {
                        // This uses a 16:9 ratio, and 360 × 0.5625 = 202.5. The cap therefore
                        // equals the height at full featured width.
                        minOf(animatedFeaturedWidth * 0.5625f, 202.5f.dp)
                    }
                    FeaturedMediaCard(
                        item = item,
                        widthDp = animatedFeaturedWidth,
                        heightDp = animatedFeaturedHeightBase,
                        trailerUrl = featuredTrailerKey,
                        startDelayMs = 0L,
                        volume = featuredTrailerVolume,
                        onClick = onClick,
                        expandedWidthDp = 360.dp,
                        startAtElapsedRealtimeMs = autoplayNotBeforeMs
                    )
                }
            } else {
                Box(
                    modifier = Modifier.width(itemWidth.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Ranked cards always pass false for continue-watching, whatever the row flag
                    // says.
                    MediaCard(
                        item = item,
                        widthDp = itemWidth.dp,
                        isLandscape = !effectivePosterMode,
                        logoUrl = rowLogoUrl,
                        showTitle = !isCollectionRow && !isFastScrolling,
                        isContinueWatching = false,
                        isSelected = isFocused && !railFocusOverlayActive.value,
                        onFocus = onFocused,
                        onClick = onClick
                    )
                    // Ranks are one-based: index 0 shows rank 1. The zIndex draws the ribbon over
                    // the card.
                    TopRankRibbon(
                        rank = index + 1,
                        isFocused = isFocused,
                        useWideAspect = !effectivePosterMode,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .zIndex(2f)
                            .padding(start = 8.dp)
                    )
                }
            }
        } else {
            val rowLogoUrl = if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"]
            // This uses the same condition as the ranked branch, but here the width is driven by
            // animateDpAsState instead of a local Animatable.
            val showFeatured = hasFeaturedCard && isFocused && featuredExpanded
            val targetWidth = if (showFeatured) 360.dp else itemWidth.dp
            // Spring into the featured width, snap back to the item width.
            val animationSpec = if (showFeatured) {
                androidx.compose.animation.core.spring<androidx.compose.ui.unit.Dp>()
            } else {
                androidx.compose.animation.core.snap<androidx.compose.ui.unit.Dp>()
            }
            // Because the target was itemWidth before focus, a newly expanded card springs up from
            // the item width. Collapsing snaps back immediately.
            val featuredCardWidth by androidx.compose.animation.core.animateDpAsState(
                targetValue = targetWidth,
                animationSpec = animationSpec,
                label = "featuredCardWidth"
            )

            if (showFeatured) {
                val animatedFeaturedWidth = featuredCardWidth
                // Height follows the animated width, capped at 202.5dp outside poster mode.
                val animatedFeaturedHeight = if (effectivePosterMode) {
                    val progress = ((animatedFeaturedWidth.value - itemWidth) / (360f - itemWidth))
                        .coerceIn(0f, 1f)
                    (progress * 45f + 157.5f).dp
                } else {
                    // Outside poster mode the card keeps a 16:9 shape, as in the ranked branch.
                    minOf(animatedFeaturedWidth * 0.5625f, 202.5f.dp)
                }
                FeaturedMediaCard(
                    item = item,
                    widthDp = animatedFeaturedWidth,
                    heightDp = animatedFeaturedHeight,
                    trailerUrl = featuredTrailerKey,
                    startDelayMs = 0L,
                    volume = featuredTrailerVolume,
                    onClick = onClick,
                    expandedWidthDp = 360.dp,
                    startAtElapsedRealtimeMs = autoplayNotBeforeMs
                )
            } else {
                // Selection is hidden while the rail focus overlay is active, even when this card
                // holds focus.
                MediaCard(
                    item = item,
                    widthDp = itemWidth.dp,
                    isLandscape = !effectivePosterMode,
                    logoUrl = rowLogoUrl,
                    showTitle = !isCollectionRow && !isFastScrolling,
                    isContinueWatching = isContinueWatching,
                    isSelected = isFocused && !railFocusOverlayActive.value,
                    onFocus = onFocused,
                    onClick = onClick
                )
            }
        }
    }
}
