package com.zenvaria.tv.ui.screens.home

import android.view.SurfaceView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundLight
import com.zenvaria.tv.ui.theme.Pink

private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

@Composable
private fun NetflixChannelPreview(
    player: ExoPlayer,
    focusedItem: MediaItem?,
    stableContentItem: MediaItem?,
    modifier: Modifier = Modifier
) {
    var isPlaying by remember { mutableStateOf(false) }

    // Track focused and stable items for identity checks inside the player listener.
    val currentFocusedItem by rememberUpdatedState(focusedItem)
    val currentStableItem by rememberUpdatedState(stableContentItem)

    // Mark the preview as playing once the player renders the channel that is focused or stable.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            fun maybeMarkPlaying() {
                val previewKey = player.getSelectedChannelKey()
                val focusedKey = homeChannelKey(currentFocusedItem)
                val stableKey = homeChannelKey(currentStableItem)
                // Only mark playing when the channel being rendered is the focused or stable item,
                // so a frame from an older channel does not hide the spinner.
                if (focusedKey == previewKey || stableKey == previewKey) {
                    isPlaying = true
                }
            }

            override fun onRenderedFirstFrame() {
                maybeMarkPlaying()
            }

            override fun onPlayerError(error: PlaybackException) {
                isPlaying = false
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Ended or idle means no frames are coming, so the spinner shows again until the
                // next first frame.
                if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                    isPlaying = false
                    return
                }
                maybeMarkPlaying()
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                if (playing) maybeMarkPlaying() else isPlaying = false
            }
        }
        player.addListener(listener)
        // Removing the listener on dispose, or on a new player, keeps a stale listener from
        // writing isPlaying.
        onDispose {
            player.removeListener(listener)
        }
    }

    // Check focused/stable items to determine the active preview item
    val focusedKey = remember(focusedItem) { homeChannelKey(focusedItem) }
    val stableKey = remember(stableContentItem) { homeChannelKey(stableContentItem) }
    val selectedPreviewKey = remember(player) { player.getSelectedChannelKey() }
    val previewItem = when {
        focusedKey == selectedPreviewKey -> focusedItem
        stableKey == selectedPreviewKey -> stableContentItem
        else -> null
    }
    // Recomputed only when the preview item or player changes.
    val shouldRenderPlayer = remember(previewItem, player) { isLiveTvPreviewPlayer(previewItem, player) }

    // Show loading spinner until the preview starts playing
    val showLoadingSpinner = shouldRenderPlayer && !isPlaying

    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // Only render the player when Live TV preview is the active payload.
        if (shouldRenderPlayer) {
            AndroidView(
                factory = { ctx ->
                // The parent Box clip() handles the corners
                SurfaceView(ctx).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
                    // Attach and detach the player as the surface is created and destroyed, so it
                    // never draws into a destroyed surface.
                    holder.addCallback(object : android.view.SurfaceHolder.Callback {
                        override fun surfaceCreated(holder: android.view.SurfaceHolder) {
                            player.setVideoSurfaceHolder(holder)
                        }
                        override fun surfaceChanged(holder: android.view.SurfaceHolder, format: Int, width: Int, height: Int) {
                        }
                        override fun surfaceDestroyed(holder: android.view.SurfaceHolder) {
                            player.clearVideoSurfaceHolder(holder)
                        }
                    })
                }
                },
                update = { surfaceView ->
                    if (surfaceView.holder.surface.isValid) {
                        player.setVideoSurfaceHolder(surfaceView.holder)
                    } else {
                        player.clearVideoSurface()
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = if (showLoadingSpinner) 0f else 1f }
            )
        }

        // Loading overlay: the player stays hidden until the preview renders frames.
        AnimatedVisibility(
            visible = showLoadingSpinner,
            enter = fadeIn(animationSpec = tween(120)),
            exit = fadeOut(animationSpec = tween(260)),
            modifier = Modifier.matchParentSize()
        ) {
            // Content is kept during the fade-out, and this guard stops it from drawing the
            // overlay when no player is rendered.
            if (shouldRenderPlayer) {
                val alpha = 0.82f
                val pulse = rememberInfiniteTransition(label = "channelLoading")
                val offset by pulse.animateFloat(
                    initialValue = -1f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 1400, easing = LinearEasing),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "radius"
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.radialGradient(
                                listOf(
                                    BackgroundLight.copy(alpha = alpha),
                                    BackgroundDark.copy(alpha = alpha)
                                ),
                                radius = 650f + (offset * 150f),
                                center = Offset(320f, 180f)
                            )
                        )
                )
                val spinnerSize = 60.dp
                Box(
                    modifier = Modifier.size(spinnerSize),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(spinnerSize),
                        strokeWidth = 4.dp,
                        color = Pink
                    )
                }
            }
        }
    }
}

@Composable
private fun NetflixContentRow(
    category: Category,
    rowIndex: Int,
    logoUrls: Map<String, String>,
    isFocusedRow: Boolean,
    rowFocusedIndex: Int,
    effectiveRowFocusedIndex: Int,
    isContentFocused: Boolean,
    containerHeightDp: Float,
    horizontalPadding: Dp,
    heroFeatureExpanded: Boolean,
    hasMoreItems: Boolean,
    previewFeaturedItem: MediaItem?,
    previewPlayerModel: String?,
    onRowPositioned: (LayoutCoordinates) -> Unit,
    requestInitialFocusKey: String?,
    focusRequestToken: Long,
    restoredPosterAspectRatio: Float,
    onLoadMore: () -> Unit,
    onInitialFocusRequestConsumed: () -> Unit,
    onItemClick: (MediaItem) -> Unit
) {
    val isContinueWatching = category.id == "continue_watching"
    val isTopTen = category.title.contains("Top 10", ignoreCase = true)
    val listState = rememberLazyListState()

    // An empty category shows eight placeholder cards
    val rowItems = remember(category.items) {
        // Negative ids -1..-8 keep the placeholders distinct from each other for keys and lookups.
        if (category.items.isEmpty()) {
            (1..8).map { index ->
                MediaItem(
                    id = -index,
                    title = "",
                    mediaType = MediaType.MOVIE,
                    isPlaceholder = true
                )
            }
        } else {
            navigableHomeItems(category.items)
        }
    }
    val itemKeys = remember(category.id, rowItems) { stableHomeRowItemKeys(category.id, rowItems) }

    // One extra trailing slot for loading more items, unless placeholders are shown
    val showTrailingSlot = hasMoreItems && rowItems.none { it.isPlaceholder }

    // 16:9 and 2:3 cards. For example, a 180dp container gives a 320dp landscape card and a 120dp
    // portrait card.
    val landscapeCardWidth = (1.7777778f * containerHeightDp).dp
    val portraitCardWidth = (0.6666667f * containerHeightDp).dp
    val isPortraitRow = category.isPortrait(isContentFocused)
    val compactCardWidth = if (isPortraitRow) 105.dp else 210.dp

    val focusedPreviewItem = rowItems.getOrNull(rowFocusedIndex)
        ?.takeIf { isFocusedRow && !it.isPlaceholder }

    // The trailing slot counts as an index. For example, 10 items plus the slot give lastIndex 10.
    val lastIndex = rowItems.size - 1 + (if (showTrailingSlot) 1 else 0)
    // The focused row follows the live index. Other rows keep their remembered card.
    val targetIndex = (if (isFocusedRow) rowFocusedIndex else effectiveRowFocusedIndex)
        .coerceIn(0, lastIndex.coerceAtLeast(0))

    // -1 means this composition has not scrolled yet. It resets whenever the row leaves
    // composition, while savedScrollIndex survives state save and restore.
    val lastScrolledIndex = remember { mutableIntStateOf(-1) }
    val savedScrollIndex = rememberSaveable { mutableIntStateOf(-1) }
    val scrollAnimation = remember { Animatable(0f) }

    // Keep the rail scrolled to the active card; first runs and unfocused rows jump without animation
    LaunchedEffect(targetIndex, isFocusedRow, rowIndex) {
        val previousIndex = lastScrolledIndex.intValue
        lastScrolledIndex.intValue = targetIndex
        // On the first run after a restore, the saved index already matches and the list state
        // restores its own scroll position, so scrolling again would only disturb it.
        if (previousIndex == -1 && savedScrollIndex.intValue == targetIndex) return@LaunchedEffect
        savedScrollIndex.intValue = targetIndex
        // Only isFocusedRow or rowIndex changed, and the rail is already at this card.
        if (previousIndex == targetIndex) return@LaunchedEffect
        val visibleItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
        // Jump when there is no previous position, when the row is not focused, or when the target
        // card is not laid out, because its offset is unknown then.
        if (previousIndex == -1 || !isFocusedRow || visibleItem == null) {
            listState.scrollToItem(targetIndex)
        } else {
            scrollAnimation.snapTo(0f)
            var consumed = 0f
            // Each frame passes the list only the change since the last value, so the total
            // scrolled equals the card's offset when the animation started.
            scrollAnimation.animateTo(visibleItem.offset.toFloat(), tween(220)) {
                listState.dispatchRawDelta(value - consumed)
                consumed = value
            }
        }
    }

    // Card click lambdas read the latest callback without being recreated when it changes.
    val currentOnItemClick by rememberUpdatedState(onItemClick)
    val rowSpacing by animateDpAsState(
        targetValue = if (isFocusedRow) 20.dp else 10.dp,
        animationSpec = tween(220),
        label = "netflixRowSpacing"
    )
    val headingSize by animateFloatAsState(
        targetValue = if (!isFocusedRow) 17f else 20f,
        animationSpec = tween(220),
        label = "netflixRowHeading"
    )

    Column(
        modifier = Modifier
            .padding(bottom = rowSpacing)
            .testTag("netflix_row_${category.id}")
    ) {
        Text(
            text = localizedCategoryTitle(category),
            modifier = Modifier.padding(start = horizontalPadding, bottom = 8.dp),
            color = Color.White,
            style = ZenvariaTypography.sectionTitle.copy(
                fontSize = headingSize.sp,
                fontWeight = FontWeight.Bold,
                shadow = NetflixTextShadow
            )
        )

        LazyRow(
            modifier = Modifier.testTag("home_rail_${category.id}"),
            state = listState,
            contentPadding = PaddingValues(start = horizontalPadding, end = landscapeCardWidth),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            itemsIndexed(
                items = rowItems,
                key = { index, _ -> itemKeys[index] }
            ) { index, item ->
                NetflixRowCard(
                    item = item,
                    category = category,
                    isFocused = isFocusedRow && index == rowFocusedIndex,
                    isPortrait = isPortraitRow,
                    width = if (isPortraitRow) portraitCardWidth else landscapeCardWidth,
                    height = containerHeightDp.dp,
                    isContinueWatching = isContinueWatching,
                    topTenRank = if (isTopTen) index + 1 else null,
                    logoUrls = logoUrls,
                    heroFeatureExpanded = heroFeatureExpanded,
                    requestFocus = requestInitialFocusKey == itemKeys[index],
                    focusRequestToken = focusRequestToken,
                    restoredPosterAspectRatio = restoredPosterAspectRatio,
                    onPositioned = onRowPositioned,
                    onFocusRequestConsumed = onInitialFocusRequestConsumed,
                    onClick = { currentOnItemClick(item) }
                )
            }
            if (showTrailingSlot) {
                item(key = "${category.id}_more") {
                    // This runs each time the slot enters composition, so scrolling near the end
                    // requests another page once per appearance.
                    LaunchedEffect(Unit) { onLoadMore() }
                    Box(Modifier.width(compactCardWidth).height(containerHeightDp.dp))
                }
            }
        }

        // Falls back to the remembered card while the details collapse
        val previewItem = focusedPreviewItem
            ?: rowItems.getOrNull(effectiveRowFocusedIndex)?.takeIf { !it.isPlaceholder }
        AnimatedVisibility(
            visible = focusedPreviewItem != null,
            enter = expandVertically(animationSpec = tween(220)) + fadeIn(animationSpec = tween(140)),
            exit = shrinkVertically(animationSpec = tween(220)) + fadeOut(animationSpec = tween(140))
        ) {
            NetflixRowPreviewDetails(
                item = previewItem,
                featuredItem = previewFeaturedItem,
                playerModel = previewPlayerModel,
                startPadding = horizontalPadding,
                landscapeCardWidth = landscapeCardWidth,
                portraitCardWidth = portraitCardWidth
            )
        }
    }
}
