package com.zenvaria.tv.ui.screens.player.tv

/** One row of the options tab of the TV subtitle menu. */
data class SubtitleMenuEntry(
    val label: String,
    val value: String,
)
