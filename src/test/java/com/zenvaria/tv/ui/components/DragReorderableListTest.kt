/*
 * Drives a long-press drag over a LazyColumn wired to rememberDragReorderState and
 * dragReorderItem. The reorder callback receives from and to indexes, and the test applies that
 * move to groups. The final order of groups is therefore the result under test.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DragReorderableListTest {
    @get:Rule val rule = createComposeRule()

    @Test fun longPressAndDragMovesARowDownTheList() {
        val groups = mutableStateListOf("News", "Sports", "Movies", "Kids")
        rule.setContent {
            val listState = rememberLazyListState()
            // Moves the element at from to index to; the callback's first argument is ignored.
            val reorder = rememberDragReorderState(listState) { _, from, to -> groups.add(to, groups.removeAt(from)) }
            // 600 dp holds all four 60 dp rows, so every row is laid out while dragging.
            LazyColumn(state = listState, modifier = Modifier.height(600.dp)) {
                // Rows are keyed by name, the same key passed to dragReorderItem.
                items(groups, key = { it }) { group ->
                    Text(
                        text = group,
                        modifier = dragReorderItem(reorder, group).fillMaxWidth().height(60.dp).testTag("row_$group"),
                    )
                }
            }
        }
        rule.onNodeWithTag("row_News").performTouchInput {
            down(center)
            // Holding still for 1000 ms turns the press into a long press before any movement
            // starts.
            advanceEventTime(1000L)
            // Two rows down: the held row's centre comes to rest over "Movies".
            repeat(10) { moveBy(Offset(0f, height * 0.2f)) }
            // Ten moves of 0.2 × 60 dp add up to 120 dp; releasing leaves News at index 2.
            up()
        }
        rule.waitForIdle()
        assertEquals(listOf("Sports", "Movies", "News", "Kids"), groups.toList())
    }
}
