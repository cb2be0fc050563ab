/*
 * A media item action that ignores its item and index and does nothing.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

private val NoOpMediaItemAction: (MediaItem, Int) -> Unit = { _, _ -> }
