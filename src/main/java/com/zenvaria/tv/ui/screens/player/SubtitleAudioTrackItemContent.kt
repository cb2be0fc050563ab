/*
 * Renders one row of the audio-track list inside a lazy list. It builds a title, plus a detail
 * line from the codec and channel layout, and passes them to MobileTrackItem with a selection flag
 * and a click callback. A thin divider follows every row except the last.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.SubtitleAudioTrackItemContent(
    items: List<AudioTrackInfo>,
    index: Int,
    selectedAudioIndex: Int,
    onSelectAudio: (AudioTrackInfo) -> Unit,
    audioTracks: List<AudioTrackInfo>
) {
    val track = items[index]
    val langName = getFullLanguageName(track.language)
    // A blank or null label falls back to the full language name.
    val displayName = track.label?.takeIf { it.isNotBlank() } ?: langName
    val displayCodec = detectAudioCodecLabel(track.codec, displayName)
    // Common counts get names, e.g. 6 gives "5.1". Other positive counts give a raw count, e.g. 3
    // gives "3ch". Zero or negative gives null.
    val channelLabel = when (track.channelCount) {
        1 -> "Mono"
        2 -> "Stereo"
        6 -> "5.1"
        8 -> "7.1"
        else -> if (track.channelCount > 0) "${track.channelCount}ch" else null
    }
    val detailParts = listOfNotNull(displayCodec, channelLabel)
    // E.g. codec "AAC" and "5.1" give "AAC • 5.1". If both parts are null, the result is null
    // rather than an empty string.
    val details = detailParts.joinToString(" • ").ifEmpty { null }
    MobileTrackItem(
        name = displayName,
        details = details,
        isSelected = index == selectedAudioIndex,
        onClick = { onSelectAudio(track) }
    )
    // Index is checked against audioTracks, not items, to decide whether a divider follows.
    if (index < audioTracks.lastIndex) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .height(1.dp)
                .background(Color.White.copy(alpha = 0.06f))
        )
    }
}
