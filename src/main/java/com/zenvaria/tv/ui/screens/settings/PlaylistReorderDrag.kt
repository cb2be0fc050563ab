/*
 * Turns vertical drags on a playlist row into single-step move requests, one for each time the
 * accumulated drag passes 64dp.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

suspend fun PointerInputScope.detectPlaylistReorderDrag(
    mPlaylistIndex: Int,
    onMovePlaylistUp: (index: Int) -> Unit,
    onMovePlaylistDown: (index: Int) -> Unit
) {
    // Reset on drag end or cancel, so each gesture starts from zero.
    var dragOffset = 0f
    val threshold = 64.dp.toPx()
    
    detectVerticalDragGestures(
        onDragEnd = { dragOffset = 0f },
        onDragCancel = { dragOffset = 0f },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            // Each full threshold of accumulated drag moves the playlist by one slot
            dragOffset += dragAmount
            if (dragOffset > threshold) {
                onMovePlaylistDown(mPlaylistIndex)
                // The overshoot is kept: with a 128px threshold, 150px of drag moves down once and
                // carries 22px; each event triggers at most one move.
                dragOffset -= threshold
            } else if (dragOffset < -threshold) {
                onMovePlaylistUp(mPlaylistIndex)
                dragOffset += threshold
            }
        }
    )
}
