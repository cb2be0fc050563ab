/*
 * Renders ContextMenu inside a real activity so the system back dispatcher reaches it. Visibility
 * comes from open, which only onDismiss clears. Checks that back closes the menu without choosing
 * anything, and that clicking an action reports its id and closes the menu.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zenvaria.tv.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContextMenuTest {
    /**
     * An Android compose rule supplies rule.activity and its onBackPressedDispatcher.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun backClosesTheMenuAndChoosingAnActionHandsItOnAndCloses() {
        val chosen = mutableListOf<String>()
        val open = mutableStateOf(true)
        val actions = listOf(
            ContextAction("add_to_list", R.string.list_add_to, Icons.Filled.Add),
            ContextAction("details", R.string.component_label_media, Icons.Filled.Info),
        )
        rule.setContent {
            ContextMenu(
                visible = open.value,
                title = "Night Harbor",
                actions = actions,
                onAction = { chosen += it.id },
                onDismiss = { open.value = false },
            )
        }
        // The text lookups resolve the string resources: list_add_to shows as "Add to list" and
        // component_label_media as "Media".
        rule.onNodeWithText("Add to list").assertExists()
        // Back is dispatched on the UI thread; it reaches onDismiss, which sets open to false.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("context_menu").assertDoesNotExist()
        assertEquals(emptyList<String>(), chosen)

        // Reopens the menu by writing its state on the UI thread.
        rule.runOnUiThread { open.value = true }
        rule.onNodeWithText("Media").performClick()
        assertEquals(listOf("details"), chosen)
        // The menu is gone although onAction leaves open untouched, so choosing an action also
        // dismisses the menu.
        rule.onNodeWithTag("context_menu").assertDoesNotExist()
    }
}
