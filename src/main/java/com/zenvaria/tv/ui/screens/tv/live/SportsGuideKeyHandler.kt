/*
 * Turns D-pad keys in the sports guide into moveTo calls that take a target row and card index.
 * The function form serves the guide as a whole and only answers Down, which it sends to the first
 * card of the first row. The class serves one card at rowIndex and index. It uses
 * navigationTarget, the pending target of an earlier move, as its base when one is set, so quick
 * repeated presses add up instead of restarting from this card. Moving past the top or left edge
 * hands off to the categories.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Only a Down key-down is consumed; every other event returns false so it passes on to other
 * handlers.
 */
internal fun sportsGuideKeyHandler(
    rows: List<SportsGuideRow>,
    keysByRow: Map<String, List<String>>,
    cardFocus: Map<Pair<String, String>, FocusRequester>,
    scope: CoroutineScope,
    navigationJob: MutableState<Job?>,
    navigationTarget: MutableState<Pair<Int, Int>?>,
    listState: LazyListState,
    rowStates: Map<String, LazyListState>
): (KeyEvent) -> Boolean {
    fun KeyEvent.handleSnapshotVertical(): Boolean {
        if (type != KeyEventType.KeyDown) return false
        when (key) {
            // Down always targets row 0, card 0, whatever was focused before.
            Key.DirectionDown -> moveTo(rows, keysByRow, cardFocus, scope, navigationJob, navigationTarget, listState, rowStates, 0, 0)
            else -> return false
        }
        return true
    }
    return { it.handleSnapshotVertical() }
}

/**
 * Key handler for the card at row rowIndex, position index. It implements (KeyEvent) -> Boolean,
 * so it can be passed wherever such a function is expected.
 */
internal class SportsGuideKeyHandler(
    private val isRtl: Boolean,
    private val rowIndex: Int,
    private val index: Int,
    private val sidebarOpen: Boolean,
    private val itemScope: androidx.compose.foundation.lazy.LazyItemScope,
    private val navigationTarget: MutableState<Pair<Int, Int>?>,
    private val rows: List<SportsGuideRow>,
    private val keysByRow: Map<String, List<String>>,
    private val cardFocus: Map<Pair<String, String>, FocusRequester>,
    private val scope: CoroutineScope,
    private val navigationJob: MutableState<Job?>,
    private val listState: LazyListState,
    private val rowStates: Map<String, LazyListState>,
    private val onOpenCategories: () -> Unit,
    private val categoriesFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * Returns true when the event is consumed and false to let it reach other handlers.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Left and right are swapped for right-to-left layouts before matching.
        val key = mirrorHorizontalForRtl(keyEvent.key, isRtl)
        // Keys other than the four arrows are not consumed, so they still reach other handlers.
        if (key !in listOf(Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight)) {
            return false
        }
        // Arrow key-ups are consumed without moving.
        if (keyEvent.type != KeyEventType.KeyDown) return true
        // Each branch starts from the pending navigationTarget if one is set, and otherwise from
        // this card's own rowIndex and index.
        when (key) {
                                        Key.DirectionUp -> {
                                            // For example, with focus on row 2 and a pending
                                            // target of (1, 4), the base row is 1, so Up targets
                                            // (0, 4). At base row 0 the cards are left instead.
                                            if ((navigationTarget.value?.first ?: rowIndex) > 0) {
                                                moveTo(
                                                    rows,
                                                    keysByRow,
                                                    cardFocus,
                                                    scope,
                                                    navigationJob,
                                                    navigationTarget,
                                                    listState,
                                                    rowStates,
                                                    (navigationTarget.value?.first ?: rowIndex) - 1,
                                                    navigationTarget.value?.second ?: index
                                                )
                                            } else if (sidebarOpen) {
                                                // With the sidebar open, leaving upward goes through
                                                // leaveCards with onOpenCategories.
                                                leaveCards(onOpenCategories, navigationJob, navigationTarget)
                                            } else {
                                                // Otherwise the pending move is cancelled and
                                                // cleared first, so no queued move carries on after
                                                // focus goes to the categories. Any exception from
                                                // requestFocus is swallowed.
                                                navigationJob.value?.cancel()
                                                navigationTarget.value = null
                                                runCatching { categoriesFocus.requestFocus() }
                                            }
                                        }
                                        Key.DirectionDown -> {
                                            // Down passes base row + 1 without checking it against
                                            // the last row.
                                            moveTo(
                                                rows,
                                                keysByRow,
                                                cardFocus,
                                                scope,
                                                navigationJob,
                                                navigationTarget,
                                                listState,
                                                rowStates,
                                                (navigationTarget.value?.first ?: rowIndex) + 1,
                                                navigationTarget.value?.second ?: index
                                            )
                                        }
                                        Key.DirectionLeft -> {
                                            // At card 0 of the base position, Left leaves the
                                            // cards. This test comes after RTL mirroring, so on an
                                            // RTL layout it fires on the physical right key.
                                            if ((navigationTarget.value?.second ?: index) == 0) {
                                                leaveCards(onOpenCategories, navigationJob, navigationTarget)
                                            } else {
                                                moveTo(
                                                    rows,
                                                    keysByRow,
                                                    cardFocus,
                                                    scope,
                                                    navigationJob,
                                                    navigationTarget,
                                                    listState,
                                                    rowStates,
                                                    navigationTarget.value?.first ?: rowIndex,
                                                    (navigationTarget.value?.second ?: index) - 1
                                                )
                                            }
                                        }
                                        Key.DirectionRight -> {
                                            // Right passes base card + 1 without checking it
                                            // against the row's length.
                                            moveTo(
                                                rows,
                                                keysByRow,
                                                cardFocus,
                                                scope,
                                                navigationJob,
                                                navigationTarget,
                                                listState,
                                                rowStates,
                                                navigationTarget.value?.first ?: rowIndex,
                                                (navigationTarget.value?.second ?: index) + 1
                                            )
                                        }
                                        else -> Unit
        }
        // Every arrow key-down is consumed, whether or not a move was made.
        return true
    }
}
