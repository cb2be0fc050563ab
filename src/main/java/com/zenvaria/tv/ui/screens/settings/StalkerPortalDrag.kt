/*
 * Turns vertical drags on a Stalker portal row into single-step move requests keyed by portal.id,
 * one for each time the accumulated drag passes 64dp.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.repository.StalkerPortalEntry

suspend fun PointerInputScope.detectStalkerPortalDrag(
    onMoveStalkerPortalUp: (portalId: String) -> Unit,
    portal: StalkerPortalEntry,
    onMoveStalkerPortalDown: (portalId: String) -> Unit
) {
    // Reset on drag end or cancel, so each gesture starts from zero.
    var dragOffset = 0f
    val threshold = 64.dp.toPx()
    
    detectVerticalDragGestures(
        onDragEnd = { dragOffset = 0f },
        onDragCancel = { dragOffset = 0f },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            // Each full threshold of accumulated drag moves the portal by one slot
            dragOffset += dragAmount
            if (dragOffset > threshold) {
                // Positive drag is downward in Compose, so pulling down past the threshold asks to
                // move the portal down; the remainder carries, so 150px at a 128px threshold
                // leaves 22px.
                onMoveStalkerPortalDown(portal.id)
                dragOffset -= threshold
            } else if (dragOffset < -threshold) {
                onMoveStalkerPortalUp(portal.id)
                dragOffset += threshold
            }
        }
    )
}
