/*
 * Builds the cards for one sports guide row inside a lazy list, with one item per event, each
 * keyed through the row's eventKeys. Each card gets its own FocusRequester and focus flag, plus a
 * key handler, a select action and an artwork-failure action built for that card. The mutable
 * holders passed in (cardFocus, navigationTarget, navigationJob, returnFocus, showScore, selected,
 * failedArtwork, handledFocusSignal) are shared references, so cards write straight into the
 * caller's state through them. Only the card at index 0 also answers the row's firstFocus
 * requester.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester

import java.text.DateFormat
import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * eventKeys is read by index alongside row.events, so it must hold at least one key per event;
 * with 5 events and 4 keys, composing the fifth card throws.
 */
internal class SportsGuideRowItems(
    private val row: SportsGuideRow,
    private val eventKeys: List<String>,
    private val rowIndex: Int,
    private val firstFocus: FocusRequester,
    private val cardWidth: androidx.compose.ui.unit.Dp,
    private val focusSignal: Int,
    private val onContentFocused: () -> Unit,
    private val focusedOrder: Array<Pair<String, List<String>>?>,
    private val isRtl: Boolean,
    private val rows: List<SportsGuideRow>,
    private val keysByRow: Map<String, List<String>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val sidebarOpen: Boolean,
    private val onOpenCategories: () -> Unit,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val handledFocusSignal: MutableIntState,
    private val navigationTarget: MutableState<Pair<Int, Int>?>,
    private val navigationJob: MutableState<Job?>,
    private val rowStates: Map<String, LazyListState>,
    private val categoriesFocus: FocusRequester,
    private val returnFocus: MutableState<FocusRequester?>,
    private val showScore: MutableState<Boolean>,
    private val selected: MutableState<SportsGuideEvent?>,
    private val now: Long,
    private val labelLive: String,
    private val labelOnAir: String,
    private val labelScheduledNow: String,
    private val today: LocalDate,
    private val labelToday: String,
    private val labelTomorrow: String,
    private val timeFormat: DateFormat,
    private val failedArtwork: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val events = row.events
        // IndexedItemKey calls keyFor with each index and its event; the lazy list rejects two
        // items with equal keys, so the keys produced for a row must be distinct.
        val keyFor = SportsGuideEventKey(eventKeys)
        // Count, key, content type and content all index the same events list read above, so they
        // agree on every position; IndexedItemContentType returns null for each index, so all
        // cards share one content type.
        scope.items(
            count = events.size,
            key = IndexedItemKey(keyFor, events),
            contentType = IndexedItemContentType(events),
            itemContent = itemContent@{ index ->
                val event = events[index]
                // Each card's own requester is kept in cardFocus under (row id, event key) while it is composed;
                // a row's first card also answers firstFocus.
                val requester = remember { FocusRequester() }
                // Keyed on the row id, this index's event key and the requester, so the old effect
                // is disposed and a new one runs whenever any of them changes, and the effect
                // tracks the card's current identity.
                DisposableEffect(row.id, eventKeys[index], requester, effect = cardFocusEffect(row, eventKeys, index, cardFocus, requester))
                // Per-card focus flag handed only to rowFocusChanged; it lasts across
                // recompositions but starts false again when the card re-enters composition.
                val focused = remember { mutableStateOf(false) }
                // The modifier chain applies animateItem first, adds firstFocus only for index 0,
                // and ends with the focus listener; the key handler receives this card's item
                // scope as its fifth argument.
                SportsGuideEventCard(
                    event = event,
                    row = row,
                    cellKey = eventKeys[index],
                    rowIndex = rowIndex,
                    index = index,
                    requester = requester,
                    width = cardWidth,
                    focusSignal = focusSignal,
                    onFocused = onContentFocused,
                    onKey = SportsGuideKeyHandler(
                        isRtl,
                        rowIndex,
                        index,
                        sidebarOpen,
                        this,
                        navigationTarget,
                        rows,
                        keysByRow,
                        cardFocus,
                        this@SportsGuideRowItems.scope,
                        navigationJob,
                        listState,
                        rowStates,
                        onOpenCategories,
                        categoriesFocus
                    ),
                    onSelect = SportsGuideSelectAction(
                        requester = requester,
                        event = event,
                        navigationJob = navigationJob,
                        navigationTarget = navigationTarget,
                        returnFocus = returnFocus,
                        showScore = showScore,
                        selected = selected
                    ),
                    modifier = Modifier.animateItem().then(if (index == 0) Modifier.focusRequester(firstFocus) else Modifier).onFocusChanged(rowFocusChanged(focusSignal, onContentFocused, focusedOrder, row, focused, handledFocusSignal)),
                    now = now,
                    labelLive = labelLive,
                    labelOnAir = labelOnAir,
                    labelScheduledNow = labelScheduledNow,
                    today = today,
                    labelToday = labelToday,
                    labelTomorrow = labelTomorrow,
                    timeFormat = timeFormat,
                    onArtworkFailed = MarkArtworkFailedAction(event, failedArtwork)
                )
            }
        )
    }
}
