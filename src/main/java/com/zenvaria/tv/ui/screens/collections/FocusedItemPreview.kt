/*
 * Sends the focused item to the latest preview callback; a null focus sends nothing.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem

private fun State<(MediaItem) -> Unit>.notifyFocusedItemPreview(focusedItem: MediaItem?) {
    focusedItem?.let { value(it) }
}
