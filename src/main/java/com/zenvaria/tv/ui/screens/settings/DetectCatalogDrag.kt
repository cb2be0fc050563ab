/*
 * Turns a vertical drag into repeated up or down moves of one catalog, one move per 64 dp of
 * travel.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.model.CatalogConfig

/**
 * Detect vertical drag gestures for a catalog item and move it up or down.
 */
internal suspend fun PointerInputScope.detectCatalogDrag(
    catalog: CatalogConfig,
    onMoveCatalogDown: (CatalogConfig) -> Unit,
    onMoveCatalogUp: (CatalogConfig) -> Unit
) {
    // Running travel since the last move; it resets when the gesture ends or is cancelled.
    var dragOffset = 0f
    val dragThreshold = 64.dp.toPx()
    detectVerticalDragGestures(
        onDragEnd = { dragOffset = 0f },
        onDragCancel = { dragOffset = 0f },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            dragOffset += dragAmount
            if (dragOffset > dragThreshold) {
                onMoveCatalogDown(catalog)
                // Keeping the remainder lets a long drag step again: at 2x density the threshold
                // is 128 px, so 300 px down moves twice and leaves 44.
                dragOffset -= dragThreshold
            } else if (dragOffset < -dragThreshold) {
                onMoveCatalogUp(catalog)
                dragOffset += dragThreshold
            }
        }
    )
}
