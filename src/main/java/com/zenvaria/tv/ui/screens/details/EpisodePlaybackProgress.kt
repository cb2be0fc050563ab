@file:JvmName("EpisodePlaybackProgressKt")

package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.EpisodeIdentity

/** How far an episode was played: [progress] 0..1. */
data class EpisodePlaybackProgress(val progress: Float, val positionMs: Long)

/** An episode's entry counts once it was played past its start. */
@JvmName("b")
fun hasPlaybackProgress(entry: Pair<EpisodeIdentity, EpisodePlaybackProgress>): Boolean = entry.second.progress > 0f
