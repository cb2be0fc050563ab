package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

private val NETFLIX_BILLBOARD_TOP10_IDS = setOf("top10_movies_today", "top10_shows_today")

private val NETFLIX_BILLBOARD_TRENDING_IDS = setOf("trending_movies", "trending_tv")

private val NETFLIX_BILLBOARD_KIDS_IDS = setOf(
    "kids_movies",
    "kids_animated",
    "kids_shows",
    "kids_family_shows"
)

// End of a sentence: punctuation, an optional closing quote or bracket, then whitespace
private val SENTENCE_END = Regex("[.!?\u2026]+[\"'\u201d\u2019)]?(?=\\s)")

// Text ending in an initial or a common abbreviation, where a period does not end the sentence
private val ABBREVIATION = Regex("(?:^|\\s)(?:[A-Z]|Mr|Mrs|Ms|Dr|St|Jr|Sr|Vs|vs|No|U\\.S|U\\.K)\\.$")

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

@Composable
private fun netflixTvHomeBillboard(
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
        billboardLogoUrl,
        billboardTrailerKey,
        trailerVolume,
        focusState.isHeroFocused,
        focusState.isHeroFocused && !focusState.isSidebarFocused,
        focusState.heroButtonIndex,
        width,
        Modifier
            .fillMaxWidth()
            .height(height)
    )
    Spacer(modifier = Modifier.height(14.dp))
}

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

private fun MediaItem.isIptvChannel(): Boolean = status?.startsWith("iptv:") == true

private fun netflixRowIsSpecial(category: Category, isSpecialItem: (MediaItem) -> Boolean): Boolean {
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
