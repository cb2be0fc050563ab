/*
 * Draws one category row of a playlist in a lazy list. It reads the group name at the index,
 * builds its key from playlistId, and uses that key for the hidden and dragging state and for the
 * drag-reorder modifier.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.components.DragReorderState
import com.zenvaria.tv.ui.components.dragReorderItem

class ItemsIndexedItem(
    private val items: List<Any?>,
    private val playlistId: String,
    private val hiddenGroups: List<String>,
    private val reorderState: DragReorderState,
    private val orderedGroups: List<String>,
    private val onToggleHidden: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item is not a String.
        val rawGroup = items[i] as String
        val key = PlaylistGroupKey.build(playlistId, rawGroup)
        // hiddenGroups holds built keys, not raw group names.
        val hidden = hiddenGroups.contains(key)
        val dragging = reorderState.isDragging(key)
        // False only for the last group: with 4 groups, indices 0 to 2 are true.
        val canReorder = i < orderedGroups.lastIndex
        MobileIptvCategoryRow(
            rawGroup,
            hidden,
            dragging,
            canReorder,
            {
                // A click right after picking an item up for dragging is swallowed.
                if (!reorderState.consumeClickAfterPickUp()) onToggleHidden(rawGroup)
            },
            scope.dragReorderItem(reorderState, key),
        )
    }
}
