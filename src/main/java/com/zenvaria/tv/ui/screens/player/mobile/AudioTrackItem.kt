/*
 * Draws one row of the audio-track list inside a lazy list item. It works out a display label and
 * a line of codec and channel details, then lays them out beside a check mark or an empty slot of
 * the same width. A row counts as selected when its list index equals selectedAudioIndex. Tapping
 * anywhere on the row, which shows no ripple, passes the track to onSelectAudio and then calls
 * onClose.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo

/**
 * Single row in the audio-track sheet.
 *
 * The selected track gets a check mark, primary ink and a semi-bold
 * label; the others keep secondary ink and a blank slot for the icon.
 */
@Composable
private fun LazyItemScope.AudioTrackItem(
    index: Int,
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    onSelectAudio: (AudioTrackInfo) -> Unit,
    onClose: Function0<Unit>,
) {
    // index must be a valid position in audioTracks, or this lookup throws.
    val track = audioTracks[index]
    // Since index is never negative here, a selectedAudioIndex of -1 leaves every row unchecked.
    val isSelected = index == selectedAudioIndex
    // Falls back from a blank or null label to the language, then to a 1-based name, so index 2
    // with neither reads "Audio 3".
    val label = buildString {
        append(track.label?.takeIf { it.isNotBlank() }
            ?: track.language?.takeIf { it.isNotBlank() }
            ?: "Audio ${index + 1}")
    }
    // Codec name and channel layout, whichever are known, joined by a middle dot.
    val details = listOfNotNull(
        formatAudioCodecDisplayName(track.codec),
        when (track.channelCount) {
            // 6 and 8 channels get surround names, other positive counts read like "4 ch", and
            // zero or negative gives null, which listOfNotNull drops.
            1 -> "Mono"
            2 -> "Stereo"
            6 -> "5.1"
            8 -> "7.1"
            else -> if (track.channelCount > 0) "${track.channelCount} ch" else null
        },
    ).joinToString(" · ")

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MobilePlayerTokens.shapeCard)
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
            ) {
                // The selection is reported before onClose runs.
                onSelectAudio(track)
                onClose.invoke()
            }
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isSelected) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    tint = MobilePlayerTokens.inkPrimary,
                    modifier = Modifier.size(16.dp),
                )
            } else {
                // This blank slot matches the 16 dp icon, so labels line up across selected and
                // unselected rows.
                Spacer(Modifier.width(16.dp))
            }
            Column {
                Text(
                    label,
                    color = if (isSelected) MobilePlayerTokens.inkPrimary
                            else MobilePlayerTokens.inkSecondary,
                    fontSize = 13.5.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                )
                // When neither the codec nor the channel count gives text, details is empty and
                // the second line is left out.
                if (details.isNotBlank()) {
                    Text(
                        details,
                        color = MobilePlayerTokens.inkTertiary,
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
