/*
 * Renders one row of the audio-track list for a given index. It picks a display name, builds a
 * secondary line from the codec and channel labels, and passes both to TrackMenuItem with
 * selection and focus flags taken from the stored indices. A click hands the track to
 * onSelectAudio.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SubtitleAudioItemContent(
    private val items: List<AudioTrackInfo>,
    private val selectedAudioIndex: Int,
    private val focusedIndex: Int,
    private val onSelectAudio: (AudioTrackInfo) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val track = items[index]
        val name = (track.label?.takeIf { it.isNotBlank() } ?: getFullLanguageName(track.language))
        val codecLabel = detectAudioCodecLabel(track.codec, name)
        // Channel counts map to layout names, for example 6 gives "5.1"; other positive counts
        // read like "4ch", and zero or negative counts give null.
        val channelsLabel = when (track.channelCount) {
            2 -> "Stereo"
            6 -> "5.1"
            8 -> "7.1"
            1 -> "Mono"
            else -> track.channelCount.takeIf { it > 0 }?.let { "${it}ch" }
        }
        // If both labels are null, the joined string is empty, so the row gets no subtitle line
        // instead of a blank one.
        val subtitle = listOfNotNull(codecLabel, channelsLabel).joinToString(" • ").ifEmpty { null }
        TrackMenuItem(
            title = name,
            subtitle = subtitle,
            isSelected = index == selectedAudioIndex,
            isFocused = focusedIndex == index,
            onClick = { onSelectAudio(track) }
        )
    }
}
