package com.zenvaria.tv.data.repository

/** A part of an episode the player offers to skip (intro, recap, outro), in milliseconds. */
data class SkipInterval(
    val type: String,
    val startMs: Long,
    val endMs: Long
)
