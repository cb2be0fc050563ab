/*
 * Composes one row of the sports guide's vertical list: a title line above a horizontally
 * scrolling strip of event cards. The outer lazy list calls invoke once per row index. Nearly
 * every constructor value is shared state or configuration that is handed unchanged to
 * SportsGuideRowCards, which builds the cards. While a row stays composed, its scroll state is
 * published into the shared rowStates map under the row id, so holders of that map can reach a
 * row's scroll position by id. Every row id must have an entry in keysByRow, because the lookup
 * uses getValue and throws on a missing key.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.text.DateFormat
import java.time.LocalDate

/**
 * Content of one sports guide row: the row title followed by a horizontal list of event cards.
 */
class SportsGuideRowItemsContent(
    private val items: List<SportsGuideRow>,
    private val rowStates: MutableMap<String, LazyListState>,
    private val narrow: Boolean,
    private val keysByRow: Map<String, List<String>>,
    private val cardWidth: Dp,
    private val focusSignal: Int,
    private val onContentFocused: () -> Unit,
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val isRtl: Boolean,
    private val rows: List<SportsGuideRow>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val sidebarOpen: Boolean,
    private val onOpenCategories: () -> Unit,
    private val now: Long,
    private val labelLive: String,
    private val labelOnAir: String,
    private val labelScheduledNow: String,
    private val today: LocalDate,
    private val labelToday: String,
    private val labelTomorrow: String,
    private val timeFormat: DateFormat,
    private val failedArtwork: MutableState<Set<String>>,
    private val firstFocus: FocusRequester,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val handledFocusSignal: MutableIntState,
    private val navigationTarget: MutableState<Pair<Int, Int>?>,
    private val navigationJob: MutableState<Job?>,
    private val categoriesFocus: FocusRequester,
    private val returnFocus: MutableState<FocusRequester?>,
    private val showScore: MutableState<Boolean>,
    private val selected: MutableState<SportsGuideEvent?>,
) {

    // The scope parameter is the outer list's item scope and hides the class field of the same
    // name, which is why the card call below reaches the coroutine scope through
    // this@SportsGuideRowItemsContent.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val row = items[index]

        // Per-row scroll state, registered while the row is composed.
        val rowState = rememberLazyListState()
        // The effect is keyed on the row id and the state, so a change to either disposes the old
        // registration before the new entry is written.
        DisposableEffect(row.id, rowState) {
            rowStates[row.id] = rowState
            onDispose {
                // The entry is removed only while it is still this row's state, so a state stored
                // later for the same id by another composition survives this cleanup.
                if (rowStates[row.id] === rowState) {
                    rowStates.remove(row.id)
                }
            }
        }

        // Title and card strip are stacked top to bottom and aligned at the start edge.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Row title; taller while narrow.
            Row(
                modifier = Modifier.fillMaxWidth().height(if (narrow) 44.dp else 20.dp).padding(horizontal = 18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = row.title,
                    modifier = Modifier.weight(1f),
                    color = LiveColors.fg,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 18.sp,
                )
            }
            // Event cards of this row.
            val rowKeys = keysByRow.getValue(row.id)
            // Because it uses the registered rowState, scrolling applied through rowStates moves
            // this strip.
            LazyRow(
                modifier = Modifier.padding(horizontal = 18.dp),
                state = rowState,
                contentPadding = PaddingValues(vertical = 1.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The card builder gets this row's index, the full rows list and every shared map
                // and state holder unchanged, and it adds the cards into this LazyRow's scope.
                SportsGuideRowCards(row, rowKeys, index, firstFocus, cardWidth, focusSignal, onContentFocused, focusedOrder, isRtl, rows, keysByRow, this@SportsGuideRowItemsContent.scope, listState, sidebarOpen, onOpenCategories, cardFocus, handledFocusSignal, navigationTarget, navigationJob, rowStates, categoriesFocus, returnFocus, showScore, selected, now, labelLive, labelOnAir, labelScheduledNow, today, labelToday, labelTomorrow, timeFormat, failedArtwork)
            }
        }
    }
}
