/*
 * Lays out a right-hand panel of stream sources over a dimmed screen. orderStreamsByAddon sorts
 * the sources by addon order, StreamSelector chooses between a loading, no-addons, empty or list
 * body, and StreamRow draws each source. When the list becomes non-empty, an effect scrolls to the
 * selected source, waits a frame, then focuses that row. That order matters because a lazy row
 * that is off-screen is not composed and cannot take focus. Rows report focus gains through
 * onSourceFocused and clicks through onSelect.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.skin.ArvioSkin
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * Streams in addon order: those of addons listed in [addonOrderedIds] first, in that order, then
 * the rest as found.
 */
internal fun orderStreamsByAddon(streams: List<StreamSource>, addonOrderedIds: List<String>): List<StreamSource> {
    // Maps each addon id to its position. If an id repeats, its later position wins because
    // associate keeps the last pair.
    val rank = addonOrderedIds.withIndex().associate { (index, id) -> id to index }
    // Streams are sorted by addon rank, with ids not in the list ranked Int.MAX_VALUE, then by
    // original index, so ties keep their incoming order. Example: order [b, a] and streams [a1,
    // c1, b1, a2] give [b1, a1, a2, c1].
    return streams.withIndex()
        .sortedWith(compareBy({ rank[it.value.addonId] ?: Int.MAX_VALUE }, { it.index }))
        .map { it.value }
}

/**
 * The side panel listing the sources of the playing title. The selected source is marked and
 * takes focus first; focusing a row reports it through [onSourceFocused]; Back calls [onClose].
 */
@Composable
fun StreamSelector(
    visible: Boolean,
    streams: List<StreamSource>,
    selectedStream: StreamSource?,
    isLoading: Boolean = false,
    title: String = "",
    subtitle: String = "",
    hasStreamingAddons: Boolean = true,
    addonOrderedIds: List<String> = emptyList(),
    onSourceFocused: (StreamSource) -> Unit = {},
    onSelect: (StreamSource) -> Unit,
    onClose: () -> Unit,
) {
    // Returning while hidden also drops the back handler and the remembered requester and list
    // state, so each opening scrolls and focuses afresh.
    if (!visible) return
    BackHandler(onBack = onClose)
    // The list is reordered only when the streams or the addon order change, not on every
    // recomposition.
    val ordered = remember(streams, addonOrderedIds) { orderStreamsByAddon(streams, addonOrderedIds) }
    // indexOf compares by equality. A null or absent selected stream gives -1, which is raised to
    // 0 so the first row takes focus.
    val initialIndex = ordered.indexOf(selectedStream).coerceAtLeast(0)
    val firstFocus = remember { FocusRequester() }
    val listState = rememberLazyListState()
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // A fixed 440 dp column pinned to the right edge, full height, nearly opaque.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(440.dp)
                .background(BackgroundDark.copy(alpha = 0.97f))
                .padding(24.dp)
                .testTag("stream_selector"),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(text = stringResource(R.string.stream_selector_title), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
            // The title line shows only for a non-blank title. A blank subtitle is dropped, so no
            // dangling separator appears.
            if (title.isNotBlank()) {
                Text(
                    text = listOf(title, subtitle).filter { it.isNotBlank() }.joinToString(" · "),
                    style = ZenvariaTypography.caption,
                    color = TextSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            when {
                // Branches are checked in order. The spinner shows only while loading with nothing
                // yet, so streams that arrive mid-load are listed at once. The no-addons message
                // is checked before the list.
                isLoading && ordered.isEmpty() -> Box(Modifier.fillMaxWidth().padding(top = 32.dp), contentAlignment = Alignment.Center) {
                    LoadingIndicator(size = 36.dp, color = ArvioSkin.colors.accent)
                }
                !hasStreamingAddons -> Text(text = stringResource(R.string.stream_selector_no_addons), style = ZenvariaTypography.body, color = TextSecondary)
                ordered.isEmpty() -> Text(text = stringResource(R.string.stream_selector_empty), style = ZenvariaTypography.body, color = TextSecondary)
                else -> LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the row at initialIndex carries the focus requester, so requestFocus
                    // lands on the selected stream, or on the first row when none is selected.
                    itemsIndexed(ordered) { index, source ->
                        StreamRow(
                            source = source,
                            isSelected = source == selectedStream,
                            modifier = if (index == initialIndex) Modifier.focusRequester(firstFocus) else Modifier,
                            onFocused = { onSourceFocused(source) },
                            onClick = { onSelect(source) },
                        )
                    }
                }
            }
        }
    }
    // Keyed on emptiness, so it runs on opening and again each time the list goes from empty to
    // non-empty, not on every change to the list.
    LaunchedEffect(ordered.isNotEmpty()) {
        // runCatching absorbs failures such as requesting focus through a requester whose row is
        // not attached, leaving focus where it was.
        if (ordered.isNotEmpty()) runCatching {
            listState.scrollToItem(initialIndex)
            // Waiting one frame lets the list lay out the scrolled-to row, so its focus requester
            // is attached before focus is requested.
            withFrameNanos { }
            firstFocus.requestFocus()
        }
    }
}

/**
 * Draws one source as a clickable card with locally tracked focus. A focused row gets a brighter
 * fill and a white border, and a selected but unfocused row gets an accent border. Focus wins over
 * selection.
 */
@Composable
private fun StreamRow(
    source: StreamSource,
    isSelected: Boolean,
    modifier: Modifier,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // focused follows every focus change, but onFocused fires only on gaining focus,
                // never on losing it.
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .background(if (focused) Color.White.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.05f), shape)
            .then(
                when {
                    focused -> Modifier.border(1.5.dp, Color.White, shape)
                    isSelected -> Modifier.border(1.5.dp, ArvioSkin.colors.accent, shape)
                    else -> Modifier
                }
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        // The headline is the title when it is non-null and not blank, and the name otherwise.
        Text(
            text = source.title?.takeIf { it.isNotBlank() } ?: source.name,
            style = ZenvariaTypography.label,
            color = TextPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The meta line joins the addon name, quality and size, dropping nulls and blanks. With no
        // addon name, the name stands in only when a title exists. For example, addon X, 1080p and
        // 2 GB become X · 1080p · 2 GB.
        val meta = listOfNotNull(source.addonName ?: source.name.takeIf { source.title != null }, source.quality, source.size)
            .filter { it.isNotBlank() }
        if (meta.isNotEmpty()) {
            Text(text = meta.joinToString(" · "), style = ZenvariaTypography.caption, color = TextSecondary, maxLines = 1)
        }
    }
}
