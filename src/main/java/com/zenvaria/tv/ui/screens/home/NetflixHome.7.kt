package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.AppTopBarHeight
import kotlin.math.roundToInt

@Composable
fun NetflixTvHomeRowsLayer(
    categories: List<Category>,
    episodeProgressByMediaKey: Map<String, String>,
    focusState: HomeFocusState,
    railInset: Dp,
    focusedHeroMediaKeys: Map<String, Boolean>,
    usingIptvFallback: Boolean,
    onHeroBackdropFocused: (String) -> Unit,
    onChannelHeaderFocused: (String) -> Unit,
    playerContent: NetflixHomeContent,
    showHeroTitleOnIptvChannel: (MediaItem) -> Boolean,
    onLogoClick: (MediaItem) -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val topBarHeight = AppTopBarHeight + 6.dp
        val railsViewportHeight = maxHeight - topBarHeight - 70.dp
        val maxVisibleRailsHeight = minOf(railsViewportHeight, 200.dp)
        // 42% of the height, kept between 170dp and 330dp. For example, 540dp gives 226.8dp, while
        // 300dp gives 126dp, raised to 170dp.
        val channelTileHeight = (maxHeight * 0.42f).coerceIn(170.dp, 330.dp)
        val verticalListState = rememberLazyListState()
        // Row 0 is the billboard, so category rows start at 1.
        val currentRowIndex = if (focusState.isHeroFocused) 0 else focusState.currentRowIndex + 1
        val focusedRowId = if (focusState.isHeroFocused) {
            null
        } else {
            categories.getOrNull(focusState.currentRowIndex)?.id
        }
        // -1 matches no row index, so the first change always counts as new.
        val lastFocusRequestToken = remember { mutableIntStateOf(-1) }
        val clickAnimationRequestKey = rememberSaveable { mutableIntStateOf(0) }
        val clickFeedbackAlpha = remember { Animatable(0f) }
        val railsSnapped = remember { mutableStateOf(false) }

        // scrollResetRequest is a key so a reset re-runs this effect. If the row index is
        // unchanged, the token check skips the animation and the key bump.
        LaunchedEffect(currentRowIndex, focusedRowId, focusState.scrollResetRequest) {
            // First positioning snaps; later row changes animate.
            if (!railsSnapped.value) {
                verticalListState.scrollToItem(currentRowIndex)
                railsSnapped.value = true
            } else if (lastFocusRequestToken.intValue != currentRowIndex) {
                // The key is bumped and the alpha restarted from 0 for each animated row change.
                // The alpha reaches 1 only after the scroll animation finishes.
                clickAnimationRequestKey.intValue += 1
                clickFeedbackAlpha.snapTo(0f)
                verticalListState.animateScrollToItem(currentRowIndex)
                clickFeedbackAlpha.animateTo(1f)
            }
            // The token always records the row, even on the first snap, so a later run for the
            // same row does not animate.
            lastFocusRequestToken.intValue = currentRowIndex
        }
        val rowIds = remember(categories) { categories.map { it.id } }
        // This also runs on first composition alongside the effect above. Both snap, and setting
        // the token here stops the other effect from animating to the same row.
        LaunchedEffect(rowIds) {
            // Snap to the focused row when the set of rows changes.
            verticalListState.scrollToItem(currentRowIndex)
            lastFocusRequestToken.intValue = currentRowIndex
            railsSnapped.value = true
        }
        val heroBounds = remember { mutableStateOf<LayoutCoordinates?>(null) }
        val mainCardBounds = remember { mutableStateOf<Rect?>(null) }
        // Stores the focused card's bounds relative to the rails box.
        val onMainCardPositioned: (LayoutCoordinates) -> Unit = remember {
            { cardCoordinates ->
                heroBounds.value
                    ?.takeIf { it.isAttached && cardCoordinates.isAttached }
                    ?.let { mainCardBounds.value = it.localBoundingBoxOf(cardCoordinates, false) }
            }
        }
        // Only a focused IPTV channel card in a category row gets a preview.
        val currentFocusedItem = if (focusState.isSidebarFocused || focusState.isHeroFocused) {
            null
        } else {
            categories.getOrNull(focusState.currentRowIndex)
                ?.let { category ->
                    navigableHomeItems(category.items).getOrNull(focusState.currentItemIndex)
                }
                ?.takeIf { it.isIptvChannel() }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topBarHeight)
                .clipToBounds()
                .onGloballyPositioned { heroBounds.value = it }
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("netflix_vertical_rails"),
                state = verticalListState,
                contentPadding = PaddingValues(bottom = maxHeight),
                userScrollEnabled = false,
            ) {
                item(key = "netflix_billboard", contentType = "netflix_billboard") {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(maxVisibleRailsHeight)
                    )
                }
                itemsIndexed(
                    categories,
                    key = { _, category -> category.id },
                    contentType = { _, category -> category.items.any(showHeroTitleOnIptvChannel) },
                ) { index, category ->
                    AnimatedNetflixRow(
                        categories = categories,
                        episodeProgressByMediaKey = episodeProgressByMediaKey,
                        focusState = focusState,
                        category = category,
                        rowIndex = index,
                        railInset = railInset,
                        heroHeight = channelTileHeight,
                        focusedHeroMediaKeys = focusedHeroMediaKeys,
                        playerContent = playerContent,
                        onHeroBackdropFocused = onHeroBackdropFocused,
                        onChannelHeaderFocused = onChannelHeaderFocused,
                        onMainCardPositioned = onMainCardPositioned,
                        onLogoClick = onLogoClick,
                        showHeroTitleOnIptvChannel = showHeroTitleOnIptvChannel,
                        usingIptvFallback = usingIptvFallback,
                    )
                }
            }

            // Channel preview placed over the focused channel card's bounds.
            val heroPlayer = playerContent.channelPreviewPlayer
            val mainCardRect = mainCardBounds.value
            if (currentFocusedItem != null && heroPlayer != null && mainCardRect != null) {
                val density = LocalDensity.current
                NetflixChannelPreview(
                    heroPlayer,
                    currentFocusedItem,
                    playerContent.channelPreviewItem,
                    Modifier
                        .align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset {
                            // The rect is in pixels relative to the padded, clipped box that holds
                            // this overlay, so it is used directly as the offset. The size is
                            // converted to dp.
                            IntOffset(mainCardRect.left.roundToInt(), mainCardRect.top.roundToInt())
                        }
                        .size(
                            with(density) { mainCardRect.width.toDp() },
                            with(density) { mainCardRect.height.toDp() },
                        ),
                )
            }
        }
    }
}
