package com.zenvaria.tv.ui.screens.tv.live

/** Number of stored channels in one playlist group, as the paged channel store counts them. */
data class GroupCount(
    val group: String,
    val count: Int,
)
