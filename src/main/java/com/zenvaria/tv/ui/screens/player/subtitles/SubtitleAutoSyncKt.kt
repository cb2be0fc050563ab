@file:JvmName("SubtitleAutoSyncKt")

package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * Suffix appended to a subtitle track id to mark re-timed entries.
 */
internal const val RETIMED_SUBTITLE_ID_SUFFIX = "#retimed"
