package com.zenvaria.tv.ui.screens.home

import android.content.Context
import android.os.SystemClock
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Category
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.ZenvariaTypography

private const val NETFLIX_RAIL_MORPH_MS = 220
private const val SHORT_OVERVIEW_MIN_CHARS = 40

private val NETFLIX_BILLBOARD_TOP10_IDS = setOf("top10_movies_today", "top10_shows_today")
private val NETFLIX_BILLBOARD_TRENDING_IDS = setOf("trending_movies", "trending_tv")
private val NETFLIX_BILLBOARD_KIDS_IDS = setOf("kids_movies", "kids_animated", "kids_shows", "kids_family_shows")
/**
 * This shadow is shared by all billboard text. It sits 2px below the text with a 6px blur, so
 * white text stays legible over bright backdrop areas that the scrims do not fully darken.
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

@Composable
private fun NetflixBillboard(
    item: MediaItem,
    title: String,
    overview: String,
    progress: Float,
    isFeatured: Boolean,
    isFocused: Boolean,
    rank: Int,
    horizontalPadding: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val shape = RoundedCornerShape(16.dp)
    // The border never fully disappears: it fades from 0.12 alpha when unfocused to 0.85 when
    // focused over 160 ms, so focus changes read as a soft pulse rather than a jump.
    val borderAlpha by animateFloatAsState(
        targetValue = if (isFocused) 0.85f else 0.12f,
        animationSpec = tween(durationMillis = 160),
        label = "netflix-billboard-border"
    )

    Box(
        modifier = modifier
            .padding(horizontal = horizontalPadding, vertical = 0.dp)
            .testTag("netflix_billboard")
    ) {
        // Modifier order matters here. The border is drawn on the outer 16dp shape, then the 3dp
        // padding insets the content, and the 13dp clip (16 - 3) keeps the inner corners
        // concentric with the border. The background comes after the clip, so the black fill is
        // rounded too.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = 2.dp,
                    color = Color.White.copy(alpha = borderAlpha),
                    shape = shape
                )
                .padding(3.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // Gradient brushes take pixel coordinates, so the constraint sizes in dp are converted
            // through the current density before the scrims are built.
            val widthPx = with(density) { maxWidth.toPx() }
            val heightPx = with(density) { maxHeight.toPx() }
            // This runs from 0.88 alpha at the left edge, through 0.35 at the middle, to
            // transparent at the right edge. The left-aligned text therefore sits on the darkest
            // part.
            val horizontalScrim = Brush.horizontalGradient(
                listOf(Color.Black.copy(alpha = 0.88f), Color.Black.copy(alpha = 0.35f), Color.Transparent),
                startX = 0f,
                endX = widthPx
            )
            // The fade starts at 45% of the height, so the top part of the image is left as is.
            // For example, with a 400px-tall box the darkening begins at 180px and reaches 0.74
            // alpha at 400px.
            val verticalScrim = Brush.verticalGradient(
                listOf(Color.Transparent, Color.Black.copy(alpha = 0.74f)),
                startY = heightPx * 0.45f,
                endY = heightPx
            )

            // The request targets 1920x1080 with inexact precision, so Coil may decode to a nearby
            // size instead of exactly that. Crossfade is off, so the backdrop swaps in without a
            // fade when the item changes.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(gridBackdropModel(item))
                    .crossfade(false)
                    .size(1920, 1080)
                    .precision(Precision.INEXACT)
                    .networkCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build(),
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Darkens the left side and the bottom so the text stays readable over the backdrop.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The two scrims are drawn one on top of the other, so the bottom-left
                        // corner, where the text block sits, gets the combined darkening.
                        drawRect(horizontalScrim)
                        drawRect(verticalScrim)
                    }
            )

            // The text block is vertically centered on the left side, over the darkest part of the
            // horizontal scrim.
            Column(
                modifier = Modifier.align(Alignment.CenterStart),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                Row(
                    modifier = Modifier.padding(start = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = netflixOriginalNLabel(),
                        color = Color.White,
                        style = ZenvariaTypography.caption.copy(
                            fontWeight = FontWeight.Black,
                            letterSpacing = 2.5.sp,
                            fontSize = 13.sp,
                            shadow = NetflixTextShadow
                        )
                    )
                    if (isFeatured) {
                        // The rank row appears only for a featured item whose top-ten title
                        // resolves to non-null. Otherwise the row holds just the leading label.
                        netflixTopTenDisplayTitle(item, title)?.let { rankTitle ->
                            Text(
                                text = netflixTopTenLabel(context),
                                color = Color.White,
                                style = ZenvariaTypography.caption.copy(
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.8.sp,
                                    fontSize = 10.sp,
                                    shadow = NetflixTextShadow
                                )
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The rank is printed exactly as passed, with no range check here.
                                Text(
                                    text = "#$rank",
                                    color = Color(0xFFE50914),
                                    style = ZenvariaTypography.label.copy(
                                        fontWeight = FontWeight.Black,
                                        fontSize = 18.sp,
                                        shadow = NetflixTextShadow
                                    )
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    text = rankTitle,
                                    color = Color.White,
                                    style = ZenvariaTypography.label.copy(
                                        fontWeight = FontWeight.Black,
                                        fontSize = 18.sp,
                                        shadow = NetflixTextShadow
                                    ),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }

                Text(
                    text = title,
                    color = Color.White,
                    style = ZenvariaTypography.sectionTitle.copy(
                        fontWeight = FontWeight.Black,
                        fontSize = 42.sp,
                        letterSpacing = (0.8).sp,
                        shadow = NetflixTextShadow
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A separator goes before every fact except the first, so facts are only ever
                    // divided, never led by a bar. An empty list leaves an empty row.
                    netflixBillboardFacts(item).forEachIndexed { index, fact ->
                        if (index > 0) {
                            Text("|", color = Color.White.copy(alpha = 0.65f), style = ZenvariaTypography.cardMeta)
                        }
                        Text(
                            text = fact,
                            color = Color.White.copy(alpha = 0.92f),
                            style = ZenvariaTypography.cardMeta.copy(
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 12.sp
                            )
                        )
                    }
                }

                // An empty overview drops the whole text block. This keeps the 18dp column spacing
                // from leaving a gap.
                if (overview.isNotEmpty()) {
                    Text(
                        text = overview,
                        color = Color.White.copy(alpha = 0.94f),
                        style = ZenvariaTypography.cardMeta.copy(
                            fontSize = 14.sp,
                            lineHeight = 21.sp,
                            shadow = NetflixTextShadow
                        ),
                        maxLines = 5,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 640.dp)
                    )
                }

                // The bar and the remaining-time label appear only for positive progress. Values
                // above 1 are clamped to a full bar. For example, 0.4 fills 40% of a track at most
                // 420dp wide, which is 168dp.
                if (progress > 0f) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.widthIn(max = 420.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp)
                                .background(Color.White.copy(alpha = 0.22f))
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                                    .height(4.dp)
                                    .background(Color(0xFFE50914))
                            )
                        }
                        Text(
                            text = netflixRemainingLabel(context, item, progress),
                            color = Color.White.copy(alpha = 0.92f),
                            style = ZenvariaTypography.cardMeta.copy(fontWeight = FontWeight.SemiBold, fontSize = 12.sp),
                            maxLines = 1
                        )
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    NetflixBillboardButton(
                        label = netflixResumeButtonText(context, item, isFeatured),
                        icon = { tint ->
                            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = tint, modifier = Modifier.width(22.dp))
                        },
                        isPrimary = true
                    )
                    NetflixBillboardButton(
                        label = stringResource(R.string.details),
                        icon = { tint ->
                            Icon(Icons.Filled.Info, contentDescription = null, tint = tint, modifier = Modifier.width(18.dp))
                        },
                        isPrimary = false
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped billboard button. RoundedCornerShape(50) is 50 percent, so the ends are fully round.
 * The primary style is solid white with black content, and the other style is translucent white
 * with white content.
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
        // The icon gets the same color as the label, so both stay readable on either background.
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
 * This is broader than isTop10Id because it matches any id or title mentioning top 10, ignoring
 * case.
 */
private fun hasTop10Label(category: Category): Boolean =
    category.id.contains("top10", ignoreCase = true) ||
        category.title.contains("Top 10", ignoreCase = true)

private fun isTop10Id(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_TOP10_IDS

private fun isTrendingCategory(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_TRENDING_IDS

private fun isKidsId(category: Category): Boolean = category.id in NETFLIX_BILLBOARD_KIDS_IDS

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
    val isSelect = event.key == Key.Enter || event.key == Key.DirectionCenter
    val isBack = event.key == Key.Back || event.key == Key.Escape
    val now = SystemClock.elapsedRealtime()

    if (focusState.isHeroFocused && !focusState.isSidebarFocused) {
        // While the billboard has focus, other key-ups pass on unhandled.
        if (!isKeyDown) {
            // Swallow the key-up of a select press so it does not reach anything else
            return if (isSelect) true else null
        }
        when (event.key) {
            Key.DirectionLeft, Key.DirectionRight -> {
                // Right gives button 1 and Left gives button 0, and the comparison with isRtl
                // swaps them in right-to-left layouts.
                focusState.heroButtonIndex = if ((event.key == Key.DirectionRight) != isRtl) 1 else 0
                focusState.userHasNavigated = true
                focusState.lastNavEventTime = now
                return true
            }
            Key.DirectionUp -> {
                focusState.userHasNavigated = true
                focusState.isSidebarFocused = true
                focusState.lastNavEventTime = now
                return true
            }
            Key.DirectionDown -> {
                // With no rows the key is still consumed, so focus stays on the billboard.
                val firstCategory = categories.firstOrNull() ?: return true
                focusState.userHasNavigated = true
                focusState.isHeroFocused = false
                focusState.currentRowIndex = 0
                focusState.currentItemIndex = focusState.restoredItemIndex(
                    firstCategory,
                    focusState.rowItemIndicesByCategoryId[firstCategory.id] ?: 0
                )
                focusState.lastNavEventTime = now
                return true
            }
            Key.Enter, Key.DirectionCenter -> {
                // A held select key sends repeats, so only the first press opens the item, while
                // repeats are still consumed.
                if (event.nativeKeyEvent.repeatCount == 0) {
                    netflix.billboardItem?.takeIf { isActionableHomeItem(it) }?.let { item ->
                        onBillboardOpen(item, focusState.heroButtonIndex == 0)
                    }
                }
                return true
            }
            Key.Menu, Key.Info -> {
                netflix.billboardItem?.takeIf { isActionableHomeItem(it) }?.let { item ->
                    onOpenContextMenu(item, false)
                }
                return true
            }
            Key.Back, Key.Escape -> {
                focusState.isSidebarFocused = true
                return true
            }
            else -> return null
        }
    }

    // Outside the billboard, key-ups are never handled here.
    if (!isKeyDown) {
        return null
    }
    // The sidebar is entered from the billboard with Up or Back while isHeroFocused stays true, so
    // Down hands focus back to the billboard.
    if (focusState.isSidebarFocused && focusState.isHeroFocused && event.key == Key.DirectionDown) {
        focusState.isSidebarFocused = false
        focusState.lastNavEventTime = now
        return true
    }
    val inRows = !focusState.isSidebarFocused && !focusState.isHeroFocused
    val leavesRows = (event.key == Key.DirectionUp && focusState.currentRowIndex == 0) || isBack
    // Up on the first row or Back returns to the billboard only when one exists; otherwise the key
    // passes on.
    if (inRows && leavesRows && netflix.billboardItem != null) {
        // Remember the position in the current row before moving focus back to the billboard
        categories.getOrNull(focusState.currentRowIndex)?.id?.let { id ->
            focusState.rowItemIndicesByCategoryId[id] = focusState.currentItemIndex
        }
        // The row index is stored first, so recordSelection sees the final position.
        focusState.recordSelection(categories)
        focusState.userHasNavigated = true
        focusState.isHeroFocused = true
        focusState.heroButtonIndex = 0
        focusState.lastNavEventTime = now
        return true
    }
    return null
}

internal fun MediaItem.isIptvChannel(): Boolean = status?.startsWith("iptv:") == true

internal fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
    if (category.id.startsWith("collection_row_")) {
        return true
    }
    // Placeholders are skipped, so a row holding only placeholders is not special.
    val firstRealItem = category.items.firstOrNull { !it.isPlaceholder }
    return firstRealItem != null && isSpecialItem(firstRealItem)
}

// Cuts the overview after the first real sentence end that leaves at least 40 characters
fun netflixShortOverview(overview: String): String {
    val text = overview.trim()
    for (match in SENTENCE_END.findAll(text)) {
        val candidate = text.substring(0, match.range.last + 1)
        // The regex requires whitespace after the punctuation, so a final period at the very end
        // is never a match and the whole text is kept. For example, in "Dr. Who travels through
        // time. He returns." the "Dr." cut is an abbreviation and "Dr. Who travels through time."
        // is 29 characters, so neither cut is taken and the whole text is returned.
        if (!ABBREVIATION.containsMatchIn(candidate) && candidate.length >= 40) {
            return candidate
        }
    }
    return text
}

// ---- billboard text ----------------------------------------------------------------------------

/** The backdrop the billboard shows: the wide backdrop, else the poster. */
internal fun gridBackdropModel(item: MediaItem): Any? = item.backdrop?.takeIf { it.isNotBlank() } ?: item.image.takeIf { it.isNotBlank() }

/** The mark over the billboard title. */
internal fun netflixOriginalNLabel(): String = "N"

/** The title next to the rank of a featured top-ten item; null when it has none. */
internal fun netflixTopTenDisplayTitle(item: MediaItem, title: String): String? =
    title.ifBlank { item.title }.takeIf { it.isNotBlank() }

internal fun netflixTopTenLabel(context: Context): String = context.getString(R.string.home_top_10)

/** Year, content rating, runtime and rating of the billboard item, the blank ones left out. */
internal fun netflixBillboardFacts(item: MediaItem): List<String> =
    listOfNotNull(item.year, item.contentRating, item.duration, item.rating.takeIf { it.isNotBlank() }?.let { "★ $it" })
        .filter { it.isNotBlank() }

/** What is left of the title: its own label, else the share still to watch. */
internal fun netflixRemainingLabel(context: Context, item: MediaItem, progress: Float): String =
    item.timeRemainingLabel?.takeIf { it.isNotBlank() }
        ?: context.getString(R.string.home_percent_left, ((1f - progress.coerceIn(0f, 1f)) * 100).toInt())

/** Resume for a started title, else Play. */
internal fun netflixResumeButtonText(context: Context, item: MediaItem, isFeatured: Boolean): String =
    context.getString(if (item.progress > 0) R.string.home_resume else R.string.home_play)
