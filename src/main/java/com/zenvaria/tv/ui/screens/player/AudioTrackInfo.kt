package com.zenvaria.tv.ui.screens.player

/** One audio track of the playing stream; [index] is its place among the stream's audio tracks. */
data class AudioTrackInfo(
    val index: Int,
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String?,
    val language: String?,
    val codec: String?,
    val channelCount: Int,
)
