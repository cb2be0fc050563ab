/*
 * Full-screen search layer over the live channel list. The query lives in local state, and each
 * change recomputes the results through searchResults inside a remember keyed on query, channels
 * and nowNext. bestProgramMatch and labelProgramMatch pick a guide programme whose title matches
 * and turn it into the text shown under the channel name. Back and the backdrop's pointer handler
 * both lead to onDismiss, and choosing a row calls onPick with its channel.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram

/** A channel found by the live search, with the programme line that matched (if a programme did). */
data class SearchResult(val channel: EnrichedChannel, val matchText: String?)

/** Words for where a matching programme sits in the guide. */
data class GuideMatchLabels(val now: String, val next: String, val later: String)

/** The first programme (now, next, later, then upcoming) whose title matches [q] best. */
fun bestProgramMatch(guide: IptvNowNext, q: String): IptvProgram? {
    /**
     * Candidates are now, next and later, with nulls dropped, followed by at most 8 upcoming
     * programmes, so at most 11 titles are checked.
     */
    val programmes = listOfNotNull(guide.now, guide.next, guide.later) + guide.upcoming.take(8)
    /**
     * Three passes run in order: exact match ignoring case, then prefix, then substring. An
     * earlier pass wins even over an earlier programme. With q "news", "Evening News" (now) and
     * "News at Ten" (next), the prefix pass returns "News at Ten". Passes two and three lowercase
     * only the title, so q must already be lowercase to match there.
     */
    return programmes.firstOrNull { it.title.equals(q, ignoreCase = true) }
        ?: programmes.firstOrNull { it.title.lowercase().startsWith(q) }
        ?: programmes.firstOrNull { it.title.lowercase().contains(q) }
}

/** "Now: title", "Next: title" or "Later 21:00: title". */
fun labelProgramMatch(program: IptvProgram, guide: IptvNowNext?, labels: GuideMatchLabels): String = when (program) {
    // Matched by equality against the guide's now and next. With a null guide, both branches
    // compare against null, and the non-null program falls to the else branch.
    guide?.now -> "${labels.now}: ${program.title}"
    guide?.next -> "${labels.next}: ${program.title}"
    else -> "${labels.later} ${formatClock(program.startUtcMillis)}: ${program.title}"
}

/**
 * Search over the live channels by number, name and programme title; picking a result plays it.
 * An empty query shows no results.
 */
@Composable
fun SearchOverlay(
    channels: List<EnrichedChannel>,
    nowNext: Map<String, IptvNowNext>,
    onPick: (EnrichedChannel) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    val labels = GuideMatchLabels(stringResource(R.string.live_now), stringResource(R.string.live_next), stringResource(R.string.live_later))
    // A blank query gives an empty list without searching. Otherwise the query is trimmed first,
    // so "  bbc " searches "bbc".
    val results = remember(query, channels, nowNext) {
        if (query.isBlank()) emptyList() else searchResults(channels, nowNext, query.trim(), labels)
    }
    val field = remember { FocusRequester() }
    // Back closes the overlay instead of leaving the screen behind it.
    BackHandler(onBack = onDismiss)
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)).pointerInput(onDismiss) { dismissOnTapGestures(onDismiss) },
        contentAlignment = Alignment.TopCenter,
    ) {
        // The panel has its own pointerInput, separate from the backdrop's dismiss handler.
        Column(Modifier.width(560.dp).padding(top = 32.dp).pointerInput(Unit) { ignoreTapGestures() }, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.live_search_title), style = LiveType.catLabel.copy(color = LiveColors.fgDim))
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                singleLine = true,
                textStyle = LiveType.catLabel.copy(color = LiveColors.fg),
                cursorBrush = SolidColor(LiveColors.fg),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(field)
                    .background(LiveColors.panelRaised, RoundedCornerShape(8.dp))
                    .padding(12.dp),
            )
            LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                items(results.size, ItemKeyLambda({ (it as SearchResult).channel.id }, results), ItemContentTypeLambda({ null }, results)) { index ->
                    val result = results[index]
                    SearchResultRow(result) { onPick(result.channel) }
                }
            }
        }
    }
    // Runs once on opening, so text can be typed straight away. runCatching drops the failure if
    // the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { field.requestFocus() } }
}

@Composable
private fun SearchResultRow(result: SearchResult, onPick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.hasFocus }
            .background(if (focused) Color.White else LiveColors.panel, RoundedCornerShape(LiveDims.cellRadius))
            .clickable(onClick = onPick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(result.channel.number.toString(), style = LiveType.numberMono.copy(color = if (focused) Color.Black else LiveColors.fgDim))
        Spacer(Modifier.width(8.dp))
        ChannelLogo(result.channel, 24.dp)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(result.channel.name, style = LiveType.cellTitle.copy(color = if (focused) Color.Black else LiveColors.fg), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Shown only when the result carries programme text; a channel found by its name or
            // number alone gets a single line.
            result.matchText?.let {
                Text(it, style = LiveType.bodySynopsis.copy(color = if (focused) Color.Black else LiveColors.fgDim), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
