/*
 * Holds a compiled regex that matches any run of one or more whitespace characters.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

internal object SubtitleSyncMatcherRegexes {
    val MULTI_SPACE_REGEX = Regex("\\s+")
}
