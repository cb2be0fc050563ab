/*
 * Builds the TV home screen as a billboard above horizontal category rails, and routes remote keys
 * for it. handleNetflixHomeKey moves focus among the sidebar, the billboard's two buttons and the
 * rows by writing into a shared HomeFocusState. The composables read that same state to pick the
 * focused row, the expanded card, the highlighted billboard button and the vertical scroll
 * position. netflixBillboardCandidates chooses billboard items, and stableNetflixBillboard keeps
 * the choice steady across refreshes. A focused IPTV channel card reports its bounds so a live
 * preview player can be laid over it, and helpers at the end clean overview text, name genres and
 * compare channel keys.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.Context
import android.os.SystemClock
import android.view.SurfaceView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.Coil
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.search.DISCOVER_GENRES
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.AppTopBarHeight
import com.zenvaria.tv.ui.components.CardClearLogo
import com.zenvaria.tv.ui.components.ImdbSvgRatingBadge
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundLight
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.TmdbImageSizing
import com.zenvaria.tv.util.parseRatingValue
import kotlin.math.roundToInt

private const val NETFLIX_RAIL_MORPH_MS = 220
private const val SHORT_OVERVIEW_MIN_CHARS = 40

/**
 * Exact category ids for three of the billboard selectors, tried in this order after the Top 10
 * title test: Top 10 rows, then trending rows, then kids rows.
 */
private val NETFLIX_BILLBOARD_TOP10_IDS = setOf("top10_movies_today", "top10_shows_today")
private val NETFLIX_BILLBOARD_TRENDING_IDS = setOf("trending_movies", "trending_tv")
private val NETFLIX_BILLBOARD_KIDS_IDS = setOf("kids_movies", "kids_animated", "kids_shows", "kids_family_shows")
/**
 * Dark drop shadow shared by billboard, card and row titles so white text stays legible over
 * bright artwork; the 2 px y offset puts it just below the glyphs.
 */
private val NetflixTextShadow = Shadow(
    color = Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f
)

// Punctuation that ends a sentence when followed by whitespace.
private val SENTENCE_END = Regex("[.!?\u2026]+[\"'\u201d\u2019)]?(?=\\s)")

// A trailing initial or common abbreviation whose period does not end a sentence.
private val ABBREVIATION = Regex("(?:^|\\s)(?:[A-Z]|Mr|Mrs|Ms|Dr|St|Jr|Sr|Vs|vs|No|U\\.S|U\\.K)\\.\$")

/**
 * Pill-shaped billboard action. The primary style is a solid white pill with black content and the
 * other a 22% white pill with white content; the chosen colour is handed to the icon lambda so
 * icon and label always match.
 */
@Composable
private fun NetflixBillboardButton(
    label: String,
    icon: @Composable (Color) -> Unit,
    isPrimary: Boolean
) {
    val contentColor = if (isPrimary) Color.Black else Color.White
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (isPrimary) Color.White else Color.White.copy(alpha = 0.22f))
            .padding(horizontal = 22.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        icon(contentColor)
        Text(
            text = label,
            color = contentColor,
            maxLines = 1,
            style = ZenvariaTypography.label.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold)
        )
    }
}

// Billboard items come from the first group of rows, in selector order, that yields any usable item
fun netflixBillboardCandidates(
    categories: List<Category>,
    isSpecialItem: (MediaItem) -> Boolean
): List<MediaItem> = listOf<(Category) -> Boolean>(
    ::hasTop10Label,
    ::isTop10Id,
    ::isTrendingCategory,
    ::isKidsId
).firstNotNullOfOrNull { selector ->
    categories.filter(selector)
        .asSequence()
        .flatMap { it.items.asSequence() }
        .filter { isActionableHomeItem(it) && !isSpecialItem(it) && !it.backdrop.isNullOrBlank() }
        .distinctBy { homeRowItemKey(it) }
        .toList()
        .takeIf { it.isNotEmpty() }
} ?: emptyList()

/**
 * Broadest Top 10 test: an id containing top10 or a title containing Top 10, both
 * case-insensitive, so a row titled "Top 10 Movies" matches even with an id outside the fixed
 * sets.
 */
private fun hasTop10Label(category: Category): Boolean =
    category.id.contains("top10", ignoreCase = true) ||
        category.title.contains("Top 10", ignoreCase = true)

private fun isTop10Id(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_TOP10_IDS

private fun isTrendingCategory(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_TRENDING_IDS

private fun isKidsId(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_KIDS_IDS

/**
 * Returns true when the key was consumed and null when the caller should handle it; no path
 * returns false. Key-ups are ignored except a select key-up while the billboard owns focus. Focus
 * moves are written straight into focusState, and each move stamps lastNavEventTime.
 */
fun handleNetflixHomeKey(
    event: KeyEvent,
    netflix: NetflixHomeContent,
    focusState: HomeFocusState,
    categories: List<Category>,
    isRtl: Boolean,
    onBillboardOpen: (MediaItem, Boolean) -> Unit,
    onOpenContextMenu: (MediaItem, Boolean) -> Unit
): Boolean? {
    val isKeyDown = event.type == KeyEventType.KeyDown
    // Enter and the D-pad centre both count as select; Back and Escape both count as back.
    val isSelect = event.key == Key.Enter || event.key == Key.DirectionCenter
    val isBack = event.key == Key.Back || event.key == Key.Escape
    // Elapsed realtime since boot, so the stored navigation time does not shift with wall-clock
    // changes.
    val now = SystemClock.elapsedRealtime()

    // Billboard branch: the hero has focus and the sidebar does not.
    if (focusState.isHeroFocused && !focusState.isSidebarFocused) {
        if (!isKeyDown) {
            // Swallow the key-up of a select press so it does not reach anything else
            return if (isSelect) true else null
        }
        when (event.key) {
            Key.DirectionLeft, Key.DirectionRight -> {
                // Right picks button 1 (More Info) and Left button 0 (Play) in left-to-right
                // layouts; the inequality mirrors this for RTL, e.g. Right with isRtl true gives
                // (true != true) = false, so index 0.
                focusState.heroButtonIndex = if ((event.key == Key.DirectionRight) != isRtl) 1 else 0
                focusState.userHasNavigated = true
                focusState.lastNavEventTime = now
                return true
            }
            // Up moves into the sidebar but leaves isHeroFocused set, so the next Down is handled
            // by the sidebar-and-hero case further down, which returns to the billboard.
            Key.DirectionUp -> {
                focusState.userHasNavigated = true
                focusState.isSidebarFocused = true
                focusState.lastNavEventTime = now
                return true
            }
            Key.DirectionDown -> {
                // With no categories the Down press is still consumed and focus stays on the
                // billboard.
                val firstCategory = categories.firstOrNull() ?: return true
                focusState.userHasNavigated = true
                focusState.isHeroFocused = false
                focusState.currentRowIndex = 0
                // Restores the column last remembered for the first row, 0 when none was saved,
                // passed through restoredItemIndex together with the row.
                focusState.currentItemIndex = focusState.restoredItemIndex(
                    firstCategory,
                    focusState.rowItemIndicesByCategoryId[firstCategory.id] ?: 0
                )
                focusState.lastNavEventTime = now
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // Only the initial press opens the item; auto-repeat events from a held select key
                // are consumed without reopening. Button 0 passes true to onBillboardOpen, button
                // 1 passes false.
                if (event.nativeKeyEvent.repeatCount == 0) {
                    netflix.billboardItem?.takeIf { isActionableHomeItem(it) }?.let { item ->
                        onBillboardOpen(item, focusState.heroButtonIndex == 0)
                    }
                }
                return true
            }
            Key.Menu, Key.Info -> {
                // Menu and Info open the context menu for the billboard item; when there is no
                // actionable item the key is still consumed.
                netflix.billboardItem?.takeIf { isActionableHomeItem(it) }?.let { item ->
                    onOpenContextMenu(item, false)
                }
                return true
            }
            Key.Back, Key.Escape -> {
                // Back on the billboard hands focus to the sidebar instead of leaving the screen.
                focusState.isSidebarFocused = true
                return true
            }
            else -> return null
        }
    }

    // Outside the billboard branch only key-downs are considered.
    if (!isKeyDown) {
        return null
    }
    // Both flags set means focus went up from the billboard into the sidebar; Down returns to the
    // billboard by clearing only the sidebar flag.
    if (focusState.isSidebarFocused && focusState.isHeroFocused && event.key == Key.DirectionDown) {
        focusState.isSidebarFocused = false
        focusState.lastNavEventTime = now
        return true
    }
    val inRows = !focusState.isSidebarFocused && !focusState.isHeroFocused
    // Up on the first row, or Back on any row, leaves the rows, but only when a billboard item
    // exists; without one the key falls through to the caller.
    val leavesRows = (event.key == Key.DirectionUp && focusState.currentRowIndex == 0) || isBack
    if (inRows && leavesRows && netflix.billboardItem != null) {
        // Remember the position in the current row before moving focus back to the billboard
        categories.getOrNull(focusState.currentRowIndex)?.id?.let { id ->
            focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
        }
        // Runs after the row's column is saved and before the hero flag is set, while
        // currentRowIndex still names the row being left.
        focusState.recordSelection(categories)
        focusState.userHasNavigated = true
        focusState.isHeroFocused = true
        // Returning to the billboard always highlights Play.
        focusState.heroButtonIndex = 0
        focusState.lastNavEventTime = now
        return true
    }
    // Everything else, including every key while the sidebar alone has focus, is left to the
    // caller.
    return null
}

/**
 * IPTV channels are recognised by an iptv: prefix on status; a null status gives false.
 */
internal fun MediaItem.isIptvChannel(): Boolean = status?.startsWith("iptv:") == true

/**
 * A row is special when its id marks a collection row, or when its first non-placeholder item
 * passes isSpecialItem. An empty row, or one of only placeholders, counts as special only when its
 * id says so.
 */
internal fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
    if (category.id.startsWith("collection_row_")) {
        return true
    }
    val firstRealItem = category.items.firstOrNull { !it.isPlaceholder }
    return firstRealItem != null && isSpecialItem(firstRealItem)
}

// Cuts the overview after the first real sentence end that leaves at least 40 characters
fun netflixShortOverview(overview: String): String {
    // Trimmed first, so a sentence end at the very end has no whitespace after it and is never a
    // cut point; if no earlier cut qualifies, the whole trimmed text is returned.
    val text = overview.trim()
    // Example: for "Dr. Smith returns. He fights crime in the big city tonight." the first match
    // ends at "Dr." and is rejected as an abbreviation. The second gives "Dr. Smith returns.",
    // only 18 characters, and the final period has no whitespace after it, so the full text comes
    // back.
    for (match in SENTENCE_END.findAll(text)) {
        // The cut keeps the punctuation and any closing quote or bracket the match took in.
        val candidate = text.substring(0, match.range.last + 1)
        // Only the end of the candidate is tested for an abbreviation, so one earlier in a longer
        // sentence does not block a cut.
        if (!ABBREVIATION.containsMatchIn(candidate) && candidate.length >= 40) {
            return candidate
        }
    }
    return text
}

/**
 * Full-width billboard: a cropped still from the item's backdrop (else image), a trailer on top
 * while billboardPlaying is set, then side and bottom fades and the info block in the lower start
 * corner. With a null item the box stays black apart from any trailer.
 */
@Composable
private fun NetflixBillboard(
    item: MediaItem?,
    trailerUrl: String?,
    logoUrl: String?,
    trailerStartPositionSec: Float,
    billboardPlaying: Boolean,
    billboardFocused: Boolean,
    buttonFocus: Int,
    billboardHeight: Dp,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Box(modifier = modifier.fillMaxWidth().height(billboardHeight).background(Color.Black)) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val width = maxWidth
            // At least 16:9 so the still and the trailer cover the billboard, overflowing it vertically if needed.
            val height = maxOf(maxHeight, width * 0.5625f)
            // Rebuilt only when the artwork or slot size changes. Sizes are rounded to pixels and
            // kept at least 1 so a zero-size layout still yields a valid request; e.g. 960 x 540
            // dp at density 2 asks forSlot for a 1920 x 1080 px image.
            val stillModel = remember(item?.backdrop, item?.image, width, height) {
                // A blank backdrop is not replaced by image here: it passes the elvis, fails the
                // blank check and leaves no still.
                val source = item?.backdrop ?: item?.image
                source?.takeIf { it.isNotBlank() }?.let { still ->
                    val widthPx = with(density) { width.roundToPx() }.coerceAtLeast(1)
                    val heightPx = with(density) { height.roundToPx() }.coerceAtLeast(1)
                    ImageRequest.Builder(context)
                        .data(
                            TmdbImageSizing.forSlot(
                                still,
                                widthPx,
                                heightPx,
                                TmdbImageSizing.Kind.BACKDROP
                            )
                        )
                        .size(widthPx, heightPx)
                        .precision(Precision.INEXACT)
                        .crossfade(250)
                        .build()
                }
            }
            // Without a still the black background shows through.
            if (stillModel != null) {
                AsyncImage(
                    model = stillModel,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // requiredSize lets the trailer take the full 16:9 size even when that exceeds the
            // billboard's height, matching the still's overflow.
            if (billboardPlaying && trailerUrl != null) {
                TrailerPlayer(
                    trailerUrl,
                    Modifier.requiredSize(width, height),
                    220L,
                    trailerStartPositionSec
                )
            }

            // Fades and the info block are skipped entirely when there is no item.
            if (item != null) {
                val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                // Side and bottom fades keep the info block readable over the artwork.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithCache {
                            // Horizontal fade from 82% black at the text edge to clear at 60% of
                            // the width; start and end swap in RTL so the dark side follows the
                            // info block, which BottomStart also mirrors.
                            val horizontal = Brush.horizontalGradient(
                                0f to Color.Black.copy(alpha = 0.82f),
                                0.35f to Color.Black.copy(alpha = 0.50f),
                                0.60f to Color.Transparent,
                                startX = if (isRtl) size.width else 0f,
                                endX = if (isRtl) 0f else size.width
                            )
                            // Bottom fade starts at 55% of the height and reaches 70% black at the
                            // bottom edge.
                            val vertical = Brush.verticalGradient(
                                0.55f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.70f),
                                startY = 0f,
                                endY = size.height
                            )
                            // The brushes are built in the cache block and reused across draws
                            // until the size changes; only the two rect draws run each frame.
                            onDrawBehind {
                                drawRect(horizontal)
                                drawRect(vertical)
                            }
                        }
                )

                // The info block takes 58% of the width so its text stays over the darkened side.
                NetflixBillboardInfo(
                    item = item,
                    logo = logoUrl,
                    focused = billboardFocused,
                    focusedIndex = buttonFocus,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth(0.58f)
                        .padding(start = 36.dp, bottom = 30.dp)
                )
            }
        }
    }
}

/**
 * Stacks a logo or title, the meta line, a shortened overview and the Play and More Info buttons,
 * spaced 10 dp apart.
 */
@Composable
private fun NetflixBillboardInfo(
    item: MediaItem,
    logo: String?,
    focused: Boolean,
    focusedIndex: Int,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Logo image when available, else the title text.
        if (logo.isNullOrBlank()) {
            Text(
                text = item.title,
                style = ZenvariaTypography.heroTitle.copy(
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        } else {
            AsyncImage(
                model = logo,
                contentDescription = item.title,
                modifier = Modifier
                    .height(88.dp)
                    .widthIn(max = 340.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Fit,
                alignment = Alignment.BottomStart
            )
        }

        NetflixMetaLine(item, 15)

        // At most three lines of overview.
        val overview = remember(item.overview, context) {
            // Markup is stripped first, then the text is cut at the first sentence end that leaves
            // at least 40 characters; the result is cached per overview text.
            netflixShortOverview(cleanOverviewText(context, item.overview))
        }
        Text(
            text = overview,
            style = ZenvariaTypography.body.copy(fontSize = 15.sp, lineHeight = 21.sp, shadow = NetflixTextShadow),
            color = Color.White,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(4.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Play is highlighted whenever the billboard is unfocused or index 0 is focused, More
            // Info only when index 1 is focused, so for indexes 0 and 1 exactly one button is
            // highlighted.
            NetflixBillboardButton(
                label = stringResource(R.string.play),
                icon = { tint -> NetflixCompactActionIcon(icon = NetflixCompactIconKind.Play, tint = tint) },
                isPrimary = !focused || focusedIndex == 0
            )
            NetflixBillboardButton(
                label = stringResource(R.string.home_more_info),
                icon = { tint -> NetflixInfoIcon(tint = tint) },
                isPrimary = focused && focusedIndex == 1
            )
        }

    }
}

/**
 * Two-line text under a focused row card. A supplied supplementalOverview replaces the item's own
 * overview; channels keep the full cleaned text while other items are shortened to a sentence, and
 * minLines 2 keeps the block the same height either way.
 */
@Composable
private fun NetflixCardDescription(
    item: MediaItem,
    supplementalOverview: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val overview = remember(supplementalOverview, item.overview, context) {
        val raw = supplementalOverview ?: item.overview
        val cleaned = cleanOverviewText(context, raw)
        if (item.isIptvChannel()) cleaned else netflixShortOverview(cleaned)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The header line keeps at least 18 dp of height even when what it draws is shorter.
        Box(modifier = Modifier.heightIn(min = 18.dp)) {
            if (item.isIptvChannel()) {
                @Suppress("UNCHECKED_CAST") (unnamed.NetflixItemComposable(item, 0, 1) as @Composable () -> Unit)()
            } else {
                NetflixMetaLine(item, 13)
            }
        }
        Text(
            text = overview,
            style = ZenvariaTypography.body.copy(
                fontSize = 14.sp,
                lineHeight = 19.sp
            ),
            color = Color.White.copy(alpha = 0.9f),
            maxLines = 2,
            minLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Bordered tile for an IPTV channel. onGloballyPositioned sits after the border and the 4 dp
 * padding, so the reported bounds are the inner area where the channel preview is later overlaid;
 * the clip that follows does not change them.
 */
@Composable
private fun NetflixChannelCard(
    item: MediaItem,
    width: androidx.compose.ui.unit.Dp,
    overviewReserveHeight: androidx.compose.ui.unit.Dp,
    onBoundsChange: (androidx.compose.ui.layout.LayoutCoordinates) -> Unit
) {
    Box(
        modifier = Modifier
            .width(width)
            .height(overviewReserveHeight)
            .border(2.5.dp, Color.White, RoundedCornerShape(10.dp))
            .padding(4.dp)
            .onGloballyPositioned(onBoundsChange)
            .clip(RoundedCornerShape(7.dp))
            .testTag("netflix_channel_${item.id}")
    ) {
        @Suppress("UNCHECKED_CAST") (unnamed.NetflixItemComposable(item, 0, 0) as @Composable () -> Unit)()
    }
}

/** The channel card's logo, as the card's composable slot (NetflixItemComposable kind 0). */
@Composable
fun channelLogo(item: MediaItem, @Suppress("UNUSED_PARAMETER") changed: Int): Any {
    NetflixChannelLogo(item = item)
    return Unit
}

/** A channel's live line under the billboard, as a composable slot (NetflixItemComposable kind 1). */
@Composable
fun liveLine(item: MediaItem, @Suppress("UNUSED_PARAMETER") changed: Int): Any {
    NetflixLiveLine(item)
    return Unit
}

/**
 * Dark tile with the channel image fitted into 40% of the width and 50% of the height, or the
 * channel title when no image is set.
 */
@Composable
private fun NetflixChannelLogo(item: MediaItem) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF15161A)),
        contentAlignment = Alignment.Center
    ) {
        if (!item.image.isNullOrBlank()) {
            AsyncImage(
                model = item.image,
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth(0.40f)
                    .fillMaxHeight(0.50f)
            )
        } else {
            Text(
                text = item.title,
                style = ZenvariaTypography.sectionTitle.copy(
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Live preview surface for a channel card. The shared player draws into a SurfaceView, while a
 * pulsing overlay and spinner cover it until a player listener sees the current channel match the
 * focused or stable item and the player rendering or playing.
 */
@Composable
private fun NetflixChannelPreview(
    player: ExoPlayer,
    focusedItem: MediaItem?,
    stableContentItem: MediaItem?,
    modifier: Modifier = Modifier
) {
    // Changed only by the listener; remember has no key, so the value carries over when the player
    // instance changes.
    var isPlaying by remember { mutableStateOf(false) }
    // Keyed by player so a new player starts from its own current channel; held in state so
    // onMediaItemTransition can trigger recomposition when the channel changes.
    val previewKeyState = remember(player) { mutableStateOf(player.getSelectedChannelKey()) }

    // Track focused and stable items for identity checks inside the player listener.
    val currentFocusedItem by rememberUpdatedState(focusedItem)
    // rememberUpdatedState lets the listener, registered once per player, read the latest items
    // without being re-registered.
    val currentStableItem by rememberUpdatedState(stableContentItem)

    // Mark the preview as playing once the player renders the channel that is focused or stable.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Compares the player's current channel with the focused and stable items' keys; a
            // match with either sets isPlaying, anything else leaves it unchanged.
            fun maybeMarkPlaying() {
                val previewKey = player.getSelectedChannelKey()
                val focusedKey = homeChannelKey(currentFocusedItem)
                val stableKey = homeChannelKey(currentStableItem)
                if (focusedKey == previewKey || stableKey == previewKey) {
                    isPlaying = true
                }
            }

            override fun onRenderedFirstFrame() {
                maybeMarkPlaying()
            }

            // Any playback error clears isPlaying, so the overlay returns while the surface is
            // still rendered.
            override fun onPlayerError(error: PlaybackException) {
                isPlaying = false
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Idle or ended clears isPlaying; buffering and ready re-run the match check.
                if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                    isPlaying = false
                    return
                }
                maybeMarkPlaying()
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                // Pausing clears isPlaying; resuming sets it again only if the channel still
                // matches.
                if (playing) maybeMarkPlaying() else isPlaying = false
            }

            override fun onMediaItemTransition(mediaItem: androidx.media3.common.MediaItem?, reason: Int) {
                // Only the selected key is refreshed here; isPlaying keeps its value until the
                // next frame, state or play event.
                previewKeyState.value = player.getSelectedChannelKey()
            }
        }
        player.addListener(listener)
        // Removing the listener on dispose, or when the player changes, stops it writing into a
        // preview that has left composition.
        onDispose {
            player.removeListener(listener)
        }
    }

    // Check focused/stable items to determine the active preview item
    val focusedKey = remember(focusedItem) { homeChannelKey(focusedItem) }
    val stableKey = remember(stableContentItem) { homeChannelKey(stableContentItem) }
    val selectedPreviewKey = previewKeyState.value
    // The focused item wins over the stable one, and when neither matches the player's channel
    // nothing is rendered. E.g. focused iptv:a, stable iptv:b, player on iptv:b gives the stable
    // item.
    val previewItem = when {
        focusedKey == selectedPreviewKey -> focusedItem
        stableKey == selectedPreviewKey -> stableContentItem
        else -> null
    }
    // Recomputed only when previewItem or player changes; a channel switch reaches it through
    // previewItem, which is derived from previewKeyState.
    val shouldRenderPlayer = remember(previewItem, player) { isLiveTvPreviewPlayer(previewItem, player) }

    // Show loading spinner until the preview starts playing
    val showLoadingSpinner = shouldRenderPlayer && !isPlaying

    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // Only render the player when Live TV preview is the active payload.
        if (shouldRenderPlayer) {
            // The surface is attached in surfaceCreated and detached in surfaceDestroyed; update
            // also reattaches it on each recomposition while the surface is valid and clears the
            // player's surface otherwise. The view stays laid out but fully transparent while the
            // spinner shows.
            AndroidView(
                factory = { ctx ->
                // The parent Box clip() handles the corners
                SurfaceView(ctx).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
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
            // Checked again inside so the exit fade draws nothing once the player is no longer
            // rendered.
            if (shouldRenderPlayer) {
                val alpha = 0.82f
                val pulse = rememberInfiniteTransition(label = "channelLoading")
                // The offset runs from -1 to 1 and back over 1.4 s each way, so the gradient
                // radius pulses between 500 and 800 px around a fixed centre at (320, 180) px.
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

/**
 * One horizontal category rail with a heading and, for the focused row, a description under it.
 * The scroll target is the focused index when the row has focus and rowItemIndex otherwise; card
 * widths derive from bigCardHeight and NetflixContentRowItem draws each card.
 */
@Composable
internal fun NetflixContentRow(
    category: Category,
    scrollResetVersion: Int,
    cardLogoUrls: Map<String, String>,
    isRowFocused: Boolean,
    focusedItemIndex: Int,
    rowItemIndex: Int,
    isPortrait: Boolean,
    bigCardHeight: Dp,
    contentStartPadding: Dp,
    hasMore: Boolean,
    hasViewAll: Boolean,
    featuredItem: MediaItem?,
    featuredOverview: String?,
    onChannelCardPlaced: (LayoutCoordinates) -> Unit,
    trailerKey: String?,
    trailerDelayMs: Long,
    trailerVolume: Float,
    onLoadMore: () -> Unit,
    onViewAll: () -> Unit,
    onItemClick: (MediaItem) -> Unit
) {
    val isFocusedRow = isRowFocused
    val rowFocusedIndex = focusedItemIndex
    val effectiveRowFocusedIndex = rowItemIndex
    val containerHeightDp = bigCardHeight.value
    val horizontalPadding = contentStartPadding
    // Continue-watching rows are told apart by their fixed id, Top 10 rows by title only; the
    // latter are passed to the cards as ranked.
    val isContinueWatching = category.id == "continue_watching"
    val isTopTen = category.title.contains("Top 10", ignoreCase = true)
    val listState = rememberLazyListState()

    // An empty category shows eight placeholder cards
    val rowItems = remember(category.items) {
        // Placeholders get ids -1 to -8. Real items are narrowed by navigableHomeItems, the same
        // filter NetflixTvHomeRowsLayer uses to resolve the focused item, so both read the same
        // indices.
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
    // Recomputed per row id and item list; netflixContentRowItems reads the keys by position, so
    // the list must stay aligned with rowItems.
    val itemKeys = remember(category.id, rowItems) { stableHomeRowItemKeys(category.id, rowItems) }

    // One extra trailing slot for the view-all card, unless placeholders are shown
    val showTrailingSlot = hasViewAll && rowItems.none { it.isPlaceholder }

    // 16:9 and 2:3 widths from the tile height; e.g. a 226.8 dp tile gives 403.2 dp landscape and
    // 151.2 dp portrait cards.
    val landscapeCardWidth = (1.7777778f * containerHeightDp).dp
    val portraitCardWidth = (0.6666667f * containerHeightDp).dp
    val isPortraitRow = category.isPortrait(isPortrait)
    // Resting width for unfocused cards, chosen by row orientation.
    val compactCardWidth = if (isPortraitRow) 105.dp else 210.dp

    // Exists only in the focused row and never for a placeholder; it drives whether the
    // description is shown.
    val focusedPreviewItem = rowItems.getOrNull(rowFocusedIndex)
        ?.takeIf { isFocusedRow && !it.isPlaceholder }

    // Last index focus can reach, counting the view-all slot; e.g. 10 items plus view-all gives
    // 10. A list that ends up empty gives -1, which is raised to 0 before it bounds the range.
    val lastIndex = rowItems.size - 1 + (if (showTrailingSlot) 1 else 0)
    val targetIndex = (if (isFocusedRow) rowFocusedIndex else effectiveRowFocusedIndex)
        .coerceIn(0, lastIndex.coerceAtLeast(0))

    // -1 means this composition has not scrolled yet; a changed reset request scrolls back to the start.
    val lastScrolledIndex = remember { mutableIntStateOf(-1) }
    // Kept with rememberSaveable from a starting value of 0 and handed to the scroll effect
    // together with lastScrolledIndex.
    val appliedScrollReset = LazyRowSavedIndex()
    val scrollAnimation = remember { Animatable(0f) }

    // Keep the rail scrolled to the active card; first runs and unfocused rows jump without animation
    LaunchedEffect(targetIndex, isFocusedRow, scrollResetVersion) {
        netflixContentRowScrollEffect(scrollResetVersion, listState, targetIndex, isFocusedRow, scrollAnimation, lastScrolledIndex, appliedScrollReset)
    }

    // Cards get this State and read its value when clicked, so a changed handler takes effect
    // without passing a new lambda.
    val currentOnItemClick = rememberUpdatedState(onItemClick)
    // Focused rows get 20 dp below them and a 20 sp heading, others 10 dp and 17 sp, both eased
    // over 220 ms.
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

        // The end padding of one landscape card width leaves room to scroll the last card, or the
        // view-all slot, to the start edge.
        LazyRow(
            modifier = Modifier.testTag("home_rail_${category.id}"),
            state = listState,
            contentPadding = PaddingValues(start = horizontalPadding, end = landscapeCardWidth),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            netflixContentRowItems(
                items = rowItems,
                showViewAll = showTrailingSlot,
                category = category,
                itemKeys = itemKeys,
                isRowFocused = isFocusedRow,
                focusedIndex = rowFocusedIndex,
                isCompactRow = isPortraitRow,
                expandedCardWidth = landscapeCardWidth,
                collapsedCardWidth = compactCardWidth,
                onViewAllClick = onViewAll,
                itemContent = { index, _ ->
                    NetflixContentRowItem(
                        items = rowItems, categoryHasMore = hasMore, rowItems = rowItems, onLoadMore = onLoadMore,
                        isCurrentRow = isFocusedRow, focusedItemIndex = rowFocusedIndex, restingPoster = isPortraitRow,
                        bigCardWidth = landscapeCardWidth.value, focusedPosterWidth = portraitCardWidth.value,
                        restingWidth = compactCardWidth.value, bigCardHeight = containerHeightDp,
                        isContinueWatching = isContinueWatching, latestOnItemClick = currentOnItemClick,
                        cardLogoUrls = cardLogoUrls, trailerKey = trailerKey, trailerDelayMs = trailerDelayMs,
                        trailerVolume = trailerVolume, onChannelCardPlaced = onChannelCardPlaced,
                        isRanked = isTopTen
                    )(this, index)
                }
            )
        }

        // Falls back to the remembered card while the details collapse
        val previewItem = focusedPreviewItem
            ?: rowItems.getOrNull(effectiveRowFocusedIndex)?.takeIf { !it.isPlaceholder }
        // Visibility is tied to focusedPreviewItem alone; the block expands and shrinks over 220
        // ms while fading over 140 ms.
        AnimatedVisibility(
            visible = focusedPreviewItem != null,
            enter = expandVertically(animationSpec = tween(220)) + fadeIn(animationSpec = tween(140)),
            exit = shrinkVertically(animationSpec = tween(220)) + fadeOut(animationSpec = tween(140))
        ) {
            // The featured overview goes in as expandedItemId and is used only when the previewed
            // card is the featured item.
            NetflixRowDescription(
                item = previewItem,
                selectedHero = featuredItem,
                expandedItemId = featuredOverview,
                cardWidth = if (isPortraitRow) portraitCardWidth else landscapeCardWidth,
                cardGap = 12.dp,
                edgePadding = horizontalPadding
            )
        }
    }
}

// Row content: one card per item, followed by an optional "view all" card.
private fun LazyListScope.netflixContentRowItems(
    items: List<MediaItem>,
    showViewAll: Boolean,
    category: Category,
    itemKeys: List<Any>,
    isRowFocused: Boolean,
    focusedIndex: Int,
    isCompactRow: Boolean,
    expandedCardWidth: Dp,
    collapsedCardWidth: Dp,
    onViewAllClick: () -> Unit,
    itemContent: @Composable LazyItemScope.(index: Int, item: MediaItem) -> Unit
) {
    // Keys are looked up by position in itemKeys rather than computed from each item.
    itemsIndexed(
        items = items,
        key = { index, _ -> itemKeys[index] }
    ) { index, item ->
        itemContent(index, item)
    }
    if (showViewAll) {
        // Given its own key suffix and contentType, so the view-all slot never shares a
        // composition with a media card.
        item(key = category.id + "_view_all", contentType = "view_all_card") {
            // Wide when the row is focused; the second flag is set only for unfocused landscape
            // rows.
            HomeViewAllCard(
                if (isRowFocused) expandedCardWidth else collapsedCardWidth,
                !isRowFocused && !isCompactRow,
                // The view-all card is focused when focus sits one past the last item
                isRowFocused && focusedIndex == items.size,
                false,
                onViewAllClick
            )
        }
    }
}

// Description shown below the row for the focused card.
@Composable
private fun AnimatedVisibilityScope.NetflixRowDescription(
    item: MediaItem?,
    selectedHero: MediaItem?,
    expandedItemId: String?,
    cardWidth: Dp,
    cardGap: Dp,
    edgePadding: Dp
) {
    // Nothing is drawn without an item, which happens when no non-placeholder card is focused or
    // remembered.
    if (item == null) return
    
    // When the previewed card is the featured hero, the hero's item and the extra overview text
    // are shown; otherwise the card's own item and overview.
    val isExpanded = isSameHomeHero(selectedHero, item)
    val displayItem = selectedHero?.takeIf { isExpanded } ?: item
    val expandedItemKey = expandedItemId?.takeIf { isExpanded }
    
    // Indented 4 dp past the row padding and capped at one card plus the gap and 12 dp, e.g. 403.2
    // + 12 + 12 = 427.2 dp in a landscape row.
    val descriptionStart = edgePadding + 4.dp 
    val maxWidth = cardWidth + cardGap + 12.dp
    
    NetflixCardDescription(
        displayItem,
        expandedItemKey,
        Modifier.padding(start = descriptionStart, end = edgePadding, top = 10.dp).widthIn(max = maxWidth).fillMaxWidth()
    )
}

// Saved index state for the row, starting at 0.
@Composable
private fun LazyRowSavedIndex(): MutableIntState = rememberSaveable { mutableIntStateOf(0) }

/**
 * Large focused card. Channels are handed to NetflixChannelCard; other items show a fallback
 * painter or a sized backdrop, an optional delayed trailer on top, a bottom scrim, a logo or
 * title, and a red progress bar when focused with progress above 0.
 */
@Composable
internal fun NetflixFeaturedCard(
    item: MediaItem,
    logoUrl: String?,
    cardWidth: Dp,
    cardHeight: Dp,
    focused: Boolean,
    trailerUrl: String?,
    trailerInitialDelayMs: Long,
    trailerVolume: Float,
    onPositioned: (LayoutCoordinates) -> Unit = {},
    fallbackBitmap: Painter? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    // Live channels render through the dedicated channel card.
    if (item.isIptvChannel()) {
        NetflixChannelCard(
            item = item,
            width = cardWidth,
            overviewReserveHeight = cardHeight,
            onBoundsChange = onPositioned
        )
        return
    }

    // Captured once per item so recompositions cannot push the trailer start out.
    val cardSettledAt = remember(item.id, item.mediaType) { SystemClock.elapsedRealtime() }

    // Backdrop request sized to the card slot; not needed when a fallback painter is supplied.
    val request = remember(item.backdrop, item.image, cardWidth, cardHeight, fallbackBitmap != null) {
        // With a fallback painter no request is built, so no load starts. Backdrop falls back to
        // image only when null, and a blank result leaves just the black background.
        if (fallbackBitmap == null) {
            val backdropUrl = (item.backdrop ?: item.image)?.takeIf { it.isNotBlank() }
            if (backdropUrl != null) {
                val widthPx = with(density) { cardWidth.roundToPx() }.coerceAtLeast(1)
                val heightPx = with(density) { cardHeight.roundToPx() }.coerceAtLeast(1)
                ImageRequest.Builder(context)
                    .data(TmdbImageSizing.forSlot(backdropUrl, widthPx, heightPx, TmdbImageSizing.Kind.BACKDROP))
                    .size(widthPx, heightPx)
                    .precision(Precision.INEXACT)
                    .build()
            } else {
                null
            }
        } else {
            null
        }
    }

    // The border is drawn before the clip, so the rounded clip does not cut the white outline.
    Box(
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .border(2.5.dp, Color.White, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black)
            .testTag("netflix_card_${item.mediaType}_${item.id}"),
        contentAlignment = Alignment.TopStart
    ) {
        // Remaining wait before the trailer starts, measured from when the card settled (at least 500 ms overall).
        val trailerStartDelayMs = remember(item.id, item.mediaType, trailerUrl) {
            (cardSettledAt + maxOf(trailerInitialDelayMs, 500L) - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize()) {
                if (fallbackBitmap != null) {
                    Image(
                        painter = fallbackBitmap, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                } else if (request != null) {
                    AsyncImage(
                        model = request, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                }
            }
            // Example: a 300 ms setting is raised to 500 ms; if the card settled 200 ms before the
            // delay was first computed, the trailer waits 300 ms more, and past 500 ms it starts
            // at once.
            if (trailerUrl != null) {
                TrailerPlayer(trailerUrl, Modifier.fillMaxSize(), trailerStartDelayMs, trailerVolume)
            }
        }

        // Bottom scrim so the logo/title stays readable.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.5f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.65f)
                )
            )
        )

        // Clear logo when available, otherwise a bold title with a drop shadow.
        if (logoUrl != null && logoUrl.isNotBlank()) {
            // The logo lifts 6 dp higher when focused; a null or blank logo URL falls back to the
            // title.
            CardClearLogo(
                logoUrl,
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(
                        start = 16.dp,
                        bottom = if (focused) 22.dp else 16.dp
                    )
                    .testTag("netflix_logo_${item.mediaType}_${item.id}")
            )
        } else {
            Text(
                text = item.title,
                style = ZenvariaTypography.sectionTitle.copy(
                    fontSize = 22.sp, fontWeight = FontWeight.Black,
                    shadow = NetflixTextShadow
                ),
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, bottom = 16.dp)
                    .fillMaxWidth(0.6f)
            )
        }

        // Progress bar
        if (focused && item.progress > 0) {
            // Progress is a percentage clamped to 0..100, e.g. 40 fills 40% of the width and 150
            // fills all of it.
            Box(modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth()
                .height(4.dp).background(Color.White.copy(alpha = 0.25f))) {
                Box(modifier = Modifier.fillMaxWidth((item.progress.coerceIn(0, 100)) / 100f).fillMaxHeight()
                    .background(Color(0xFFE50914)))
            }
        }
    }
}

/**
 * Vertical stack of rails under the top bar. A non-scrollable LazyColumn starts with a spacer
 * standing in for the billboard, then one row per category; its position follows focusState, and a
 * channel preview is laid over the focused IPTV card using the bounds that card reports.
 */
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
    categoryHasMoreMap: Map<String, Boolean> = emptyMap(),
    cardLogoUrls: Map<String, String> = emptyMap(),
    onLoadMoreCategory: (Category) -> Unit = {},
    onViewAllCategory: (Category) -> Unit = {},
    smoothScrolling: Boolean = true,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The rails start 6 dp below the app top bar.
        val topBarHeight = AppTopBarHeight + 6.dp
        // Height left for the rails after the top bar and a 70 dp margin; the billboard spacer is
        // this height but at most 200 dp.
        val railsViewportHeight = maxHeight - topBarHeight - 70.dp
        val maxVisibleRailsHeight = minOf(railsViewportHeight, 200.dp)
        // Channel tiles use 42% of the height, kept within 170 to 330 dp, e.g. 540 dp gives 226.8
        // dp and 300 dp gives 170 dp.
        val channelTileHeight = (maxHeight * 0.42f).coerceIn(170.dp, 330.dp)
        val verticalListState = rememberLazyListState()
        // Row 0 is the billboard, so category rows start at 1.
        val currentRowIndex = if (focusState.isHeroFocused) 0 else focusState.currentRowIndex + 1
        // Null while the billboard has focus; as an effect key it reruns scrolling when the row at
        // the same index changes identity.
        val focusedRowId = if (focusState.isHeroFocused) {
            null
        } else {
            categories.getOrNull(focusState.currentRowIndex)?.id
        }
        // Row index the scroll effect last handled, so a rerun for the same row does not animate
        // again.
        val lastFocusRequestToken = remember { mutableIntStateOf(-1) }
        // Counter and alpha for feedback on animated row moves: the alpha drops to 0 before the
        // scroll and animates back to 1 once it finishes.
        val clickAnimationRequestKey = rememberSaveable { mutableIntStateOf(0) }
        val clickFeedbackAlpha = remember { Animatable(0f) }
        val railsSnapped = remember { mutableStateOf(false) }

        // Also keyed on scrollResetRequest, so a reset request reruns this even for the same row,
        // though it only animates when the index differs from the last one handled.
        LaunchedEffect(currentRowIndex, focusedRowId, focusState.scrollResetRequest) {
            // First positioning snaps; later row changes animate.
            if (!railsSnapped.value) {
                verticalListState.scrollToItem(currentRowIndex)
                railsSnapped.value = true
            } else if (lastFocusRequestToken.intValue != currentRowIndex) {
                clickAnimationRequestKey.intValue += 1
                clickFeedbackAlpha.snapTo(0f)
                verticalListState.animateScrollToItem(currentRowIndex)
                clickFeedbackAlpha.animateTo(1f)
            }
            // Recorded after either branch, including the first snap, so the next change compares
            // against the row actually shown.
            lastFocusRequestToken.intValue = currentRowIndex
        }
        val rowIds = remember(categories) { categories.map { it.id } }
        // Runs when first composed and whenever the row ids change, jumping without animation and
        // marking the rails as positioned so the effect above does not animate this move.
        LaunchedEffect(rowIds) {
            // Snap to the focused row when the set of rows changes.
            verticalListState.scrollToItem(currentRowIndex)
            lastFocusRequestToken.intValue = currentRowIndex
            railsSnapped.value = true
        }
        val heroBounds = remember { mutableStateOf<LayoutCoordinates?>(null) }
        // Bounds in the rails box's coordinates, set by the card callback below through
        // localBoundingBoxOf only while the box and the card are both attached; otherwise the last
        // value stays.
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
            // The focused index is resolved in the navigable item list, the same filter the rows
            // use, and the item is kept only if it is an IPTV channel.
            categories.getOrNull(focusState.currentRowIndex)
                ?.let { category ->
                    navigableHomeItems(category.items).getOrNull(focusState.currentItemIndex)
                }
                ?.takeIf { it.isIptvChannel() }
        }
        // This box reports its coordinates as heroBounds; the top padding and clip keep the rails
        // below the top bar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topBarHeight)
                .clipToBounds()
                .onGloballyPositioned { heroBounds.value = it }
        ) {
            // User scrolling is off, so only the focus effects move the list; bottom padding of a
            // full screen height lets even the last row scroll to the top.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("netflix_vertical_rails"),
                state = verticalListState,
                contentPadding = PaddingValues(bottom = this@BoxWithConstraints.maxHeight),
                userScrollEnabled = false,
            ) {
                // The spacer is list index 0, which is why category rows are addressed as
                // currentRowIndex + 1.
                item(key = "netflix_billboard", contentType = "netflix_billboard") {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(maxVisibleRailsHeight)
                    )
                }
                // Rows are keyed by category id; contentType separates rows holding an item that
                // passes showHeroTitleOnIptvChannel from those that do not.
                itemsIndexed(
                    categories,
                    key = { _, category -> category.id },
                    contentType = { _, category -> category.items.any(showHeroTitleOnIptvChannel) },
                ) { index, category ->
                    NetflixTvHomeRowsItemContent(
                        items = categories,
                        index = index,
                        focusState = focusState,
                        categoryHasMoreMap = categoryHasMoreMap,
                        isSpecialItem = showHeroTitleOnIptvChannel,
                        cardLogoUrls = cardLogoUrls,
                        bigCardHeight = channelTileHeight,
                        contentStartPadding = railInset,
                        netflix = playerContent,
                        onChannelCardPlaced = onMainCardPositioned,
                        onItemClick = onLogoClick,
                        onLoadMoreCategory = onLoadMoreCategory,
                        onViewAllCategory = onViewAllCategory,
                        smoothScrolling = smoothScrolling,
                    )
                }
            }

            // Channel preview placed over the focused channel card's bounds.
            val heroPlayer = playerContent.channelPreviewPlayer
            val mainCardRect = mainCardBounds.value
            // Drawn only with a focused channel item, a preview player and known card bounds; the
            // pixel bounds are applied directly as the offset and converted to dp for the size.
            if (currentFocusedItem != null && heroPlayer != null && mainCardRect != null) {
                val density = LocalDensity.current
                NetflixChannelPreview(
                    heroPlayer,
                    currentFocusedItem,
                    playerContent.channelPreviewItem,
                    Modifier
                        .align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset {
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

/**
 * Draws the billboard for the current focus state followed by a 14 dp gap. It counts as playing
 * whenever the hero is focused, but as focused only when the sidebar is not, so with the sidebar
 * open the buttons take the unfocused look with Play highlighted.
 */
@Composable
internal fun netflixTvHomeBillboard(
    billboard: MediaItem?,
    billboardLogoUrl: String?,
    billboardTrailerKey: String?,
    trailerVolume: Float,
    focusState: HomeFocusState,
    width: Dp,
    height: Dp
) {
    NetflixBillboard(
        billboard,
        billboardTrailerKey,
        billboardLogoUrl,
        trailerVolume,
        focusState.isHeroFocused,
        focusState.isHeroFocused && !focusState.isSidebarFocused,
        focusState.heroButtonIndex,
        height,
        Modifier
            .fillMaxWidth()
            .height(height)
    )
    Spacer(modifier = Modifier.height(14.dp))
}

/**
 * Painter for a card that can show a poster or a wide image. Loaded painters are kept per item key
 * in a poster slot and a wide slot; once either is filled, both are handed to
 * NetflixArtworkBlendPainter with a progress animated toward 1 for wide art and toward 0 for the
 * poster.
 */
@Composable
fun rememberNetflixArtwork(
    item: MediaItem,
    wantsBillboardImage: Boolean,
    widthDp: Dp,
    heightDp: Dp,
    episodeMode: Boolean,
    imageLoader: ImageLoader = Coil.imageLoader(LocalContext.current),
): Painter {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Wide mode prefers the episode still (only in episodeMode and when not blank), then a
    // non-blank backdrop, then image; poster mode always uses image.
    val artworkUrl = if (wantsBillboardImage) {
        item.episodeStill?.takeUnless { !episodeMode || it.isBlank() }
            ?: item.backdrop?.takeUnless { it.isBlank() }
            ?: item.image
    } else {
        item.image
    }
    // Both slots are keyed by the item, so they outlive switches between poster and wide requests
    // for the same item and reset for a new one.
    val posterPainterState = remember(homeRowItemKey(item)) { mutableStateOf<Painter?>(null) }
    val artworkPainterState = remember(homeRowItemKey(item)) { mutableStateOf<Painter?>(null) }

    // Without a URL the last painter loaded for this item is reused, poster first, else a
    // transparent painter.
    return if (artworkUrl.isBlank()) {
        posterPainterState.value ?: artworkPainterState.value ?: remember { ColorPainter(Color.Transparent) }
    } else {
        val request = remember(artworkUrl, widthDp, heightDp, density, context, wantsBillboardImage) {
            val width = with(density) { widthDp.roundToPx() }.coerceAtLeast(1)
            val height = with(density) { heightDp.roundToPx() }.coerceAtLeast(1)
            val resizedUrl = TmdbImageSizing.forSlot(
                original = artworkUrl,
                targetWidthPx = width,
                targetHeightPx = height,
                kind = TmdbImageSizing.cardArtworkKind(
                    original = artworkUrl,
                    poster = item.backdrop,
                    preferWide = wantsBillboardImage
                )
            )
            // The same string serves as memory cache key and placeholder key, so a cached bitmap
            // for the same URL and pixel size, e.g. url|390x220, can show while the request runs.
            val key = "$resizedUrl|${width}x$height"
            ImageRequest.Builder(context)
                .data(resizedUrl.takeIf { it.isNotBlank() })
                .size(width, height)
                .precision(Precision.INEXACT)
                .memoryCacheKey(key)
                .placeholderMemoryCacheKey(key)
                .crossfade(false)
                .build()
        }
        // Only a success whose cache key equals the current request's is stored, so a late result
        // for an earlier URL or size cannot overwrite a slot; wide results go to the artwork slot,
        // others to the poster slot.
        val artworkPainter = rememberAsyncImagePainter(
            model = request,
            imageLoader = imageLoader,
            onState = { state ->
                if (state is AsyncImagePainter.State.Success &&
                    state.result.request.memoryCacheKey == request.memoryCacheKey
                ) {
                    if (wantsBillboardImage) {
                        artworkPainterState.value = state.painter
                    } else {
                        posterPainterState.value = state.painter
                    }
                }
            }
        )
        // Starts at the end that matches the current mode, so the first frame does not animate;
        // keyed by item, not by mode.
        val transition = remember(homeRowItemKey(item)) { Animatable(if (wantsBillboardImage) 1f else 0f) }
        // Wide wanted and loaded gives 1, poster wanted and loaded gives 0; otherwise a loaded
        // poster gives 0, then a loaded or wanted wide image gives 1. E.g. wide wanted with only
        // the poster loaded stays at 0 until the wide image arrives.
        val target = when {
            wantsBillboardImage && artworkPainterState.value != null -> 1f
            !wantsBillboardImage && posterPainterState.value != null -> 0f
            posterPainterState.value != null -> 0f
            artworkPainterState.value != null || wantsBillboardImage -> 1f
            else -> 0f
        }
        // Each new target animates over 140 ms from wherever the progress currently is.
        LaunchedEffect(target) {
            transition.animateTo(
                targetValue = target,
                animationSpec = tween(durationMillis = 140)
            )
        }
        when {
            // With any stored painter a blend painter is remembered over both slots and the
            // progress State; before either slot is filled the live request painter is returned
            // directly.
            artworkPainterState.value != null -> {
                val wide = artworkPainterState.value
                val poster = posterPainterState.value
                remember(wide, poster, transition) {
                    NetflixArtworkBlendPainter(
                        poster = poster,
                        backdrop = wide,
                        progress = transition.asState()
                    )
                }
            }
            posterPainterState.value != null -> {
                val wide = artworkPainterState.value
                val poster = posterPainterState.value
                remember(wide, poster, transition) {
                    NetflixArtworkBlendPainter(
                        poster = poster,
                        backdrop = wide,
                        progress = transition.asState()
                    )
                }
            }
            else -> artworkPainter
        }
    }
}

// Keeps the previous billboard item (refreshed from the candidates when present); otherwise picks a new one.
fun stableNetflixBillboard(
    previous: MediaItem?,
    candidates: List<MediaItem>,
    pick: (List<MediaItem>) -> MediaItem,
): MediaItem? {
    // The refreshed copy with the same row key replaces the previous item so its fields update; if
    // it dropped out of the candidates the old item is kept, so a refresh does not switch the
    // billboard.
    if (previous != null) {
        return candidates.firstOrNull { homeRowItemKey(it) == homeRowItemKey(previous) } ?: previous
    }
    // pick is called only with a non-empty list; no previous item and no candidates give null.
    return candidates.takeIf { it.isNotEmpty() }?.let(pick)
}

/**
 * Red LIVE tag followed by title and subtitle joined with a bullet; blanks are dropped and a
 * subtitle equal to the title appears once, e.g. ("News 24", "News 24") shows "News 24".
 */
@Composable
private fun NetflixLiveLine(item: MediaItem) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.live).uppercase(),
            modifier = Modifier
                .background(Color(0xFFE50914), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White,
            style = ZenvariaTypography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.Black)
        )
        Text(
            text = listOf(item.title, item.subtitle).filter { it.isNotBlank() }
                .distinct()
                .joinToString("  •  "),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(fontSize = 13.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Bullet-joined line of type, first known genre, year, duration and content rating, then an IMDb
 * badge when a rating is known. size is the font size in sp and also scales the badge, e.g. 15
 * gives a 33 x 16.5 dp badge.
 */
@Composable
private fun NetflixMetaLine(item: MediaItem, size: Int) {
    val context = LocalContext.current
    val meta = remember(
        item.id, item.mediaType, item.genreIds, item.year, item.duration, item.contentRating, context
    ) {
        // Only the first genre id that resolves to a name is shown.
        val genre = genreNames(context, item.mediaType, item.genreIds).firstOrNull()
        // Blank durations and "0m" are dropped.
        val duration = item.duration.takeIf { it.isNotBlank() && it != "0m" }
        listOfNotNull(
            if (item.mediaType == MediaType.TV) context.getString(R.string.series) else context.getString(R.string.movie),
            genre,
            item.year.takeIf { it.isNotBlank() },
            duration,
            item.contentRating?.takeIf { it.isNotBlank() }
        )
    }
    // Only a rating that parses to a positive value is shown as a badge
    val rating = remember(item.id, item.mediaType) { mutableStateOf("") }
    // Keyed on the item and the rating text, so it reruns whenever the state above resets. A later
    // rating that fails to parse leaves the previous badge in place rather than clearing it.
    LaunchedEffect(item.id, item.mediaType, item.imdbRating) {
        if (parseRatingValue(item.imdbRating) > 0f) rating.value = item.imdbRating
    }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight with fill = false lets the meta text shrink and ellipsize so the badge keeps its
        // room, without stretching short text.
        Text(
            text = meta.joinToString("  •  "),
            modifier = Modifier.weight(1f, fill = false),
            color = Color.White.copy(alpha = 0.92f),
            style = ZenvariaTypography.caption.copy(
                fontSize = size.sp,
                fontWeight = FontWeight.Bold,
                shadow = NetflixTextShadow
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (rating.value.isNotEmpty()) {
            Text(
                text = "  •  ",
                color = Color.White.copy(alpha = 0.92f),
                style = ZenvariaTypography.caption.copy(fontSize = size.sp, fontWeight = FontWeight.Bold)
            )
            ImdbSvgRatingBadge(
                text = rating.value,
                imageLoader = Coil.imageLoader(context),
                fontSize = size,
                width = (size * 2.2f).dp,
                height = (size * 1.1f).dp,
                shadow = NetflixTextShadow
            )
        }
    }
}

// ---- helpers the pieces above call -------------------------------------------------------------

enum class NetflixCompactIconKind { Play }

@Composable
private fun NetflixCompactActionIcon(icon: NetflixCompactIconKind, tint: Color) {
    when (icon) {
        // Drawn 22 dp wide in the button's content colour.
        NetflixCompactIconKind.Play -> Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = tint, modifier = Modifier.width(22.dp))
    }
}

@Composable
private fun NetflixInfoIcon(tint: Color) {
    // Drawn 18 dp wide in the button's content colour.
    Icon(Icons.Filled.Info, contentDescription = null, tint = tint, modifier = Modifier.width(18.dp))
}

/**
 * Any run from < to the next > counts as a tag and becomes a space rather than nothing, so words
 * on either side stay apart.
 */
private val HTML_TAG = Regex("<[^>]+>")
/**
 * Collapses any whitespace run, including newlines and the spaces left by tags, into one space;
 * e.g. "<p>Tom&nbsp;&amp; Jerry</p>" becomes "Tom & Jerry". &nbsp; is replaced before &amp;, so
 * "&amp;nbsp;" ends up as the literal "&nbsp;".
 */
private val WHITESPACE = Regex("\\s+")

/** The overview as plain text: markup dropped, runs of whitespace made one space. */
internal fun cleanOverviewText(context: Context, raw: String): String =
    raw.replace(HTML_TAG, " ").replace("&nbsp;", " ").replace("&amp;", "&").replace(WHITESPACE, " ").trim()

/**
 * For TV items these ids are tried before the shared discover genre list; movie items never use
 * this map.
 */
private val TV_GENRES = mapOf(
    10759 to "Action & Adventure", 10762 to "Kids", 10763 to "News", 10764 to "Reality",
    10765 to "Sci-Fi & Fantasy", 10766 to "Soap", 10767 to "Talk", 10768 to "War & Politics",
)

/** The TMDB genre names of [genreIds], in their order; unknown ids are left out. */
internal fun genreNames(context: Context, mediaType: MediaType, genreIds: List<Int>): List<String> =
    genreIds.mapNotNull { id ->
        (if (mediaType == MediaType.TV) TV_GENRES[id] else null) ?: DISCOVER_GENRES.firstOrNull { it.id == id }?.name
    }

/** The channel an IPTV card plays (its `iptv:` status), or null for other items. */
internal fun homeChannelKey(item: MediaItem?): String? = item?.status?.takeIf { it.startsWith("iptv:") }

/** The channel the preview player holds: the media id of its current item. */
internal fun ExoPlayer.getSelectedChannelKey(): String? = currentMediaItem?.mediaId?.takeIf { it.isNotEmpty() }

/** True when [player] is previewing the channel of [item]. */
internal fun isLiveTvPreviewPlayer(item: MediaItem?, player: ExoPlayer): Boolean =
    homeChannelKey(item)?.let { it == player.getSelectedChannelKey() } == true

/**
 * Row headings use the category title exactly as given.
 */
internal fun localizedCategoryTitle(category: Category): String = category.title

/** True when [hero] is the same title as [item]. */
internal fun isSameHomeHero(hero: MediaItem?, item: MediaItem): Boolean =
    hero != null && homeRowItemKey(hero) == homeRowItemKey(item)

