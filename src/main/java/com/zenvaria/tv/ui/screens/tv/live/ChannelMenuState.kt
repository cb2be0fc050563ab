/*
 * Holds the state of one channel's context menu, including which entry has focus.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class ChannelMenuState(
    val channelId: String,
    val channelName: String,
    val isFavorite: Boolean,
    val hasVariants: Boolean,
    val focusedIndex: Int = 0
)
