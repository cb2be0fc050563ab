/*
 * Renders one row of a lazy list of subtitle tracks, chosen by index from items. The title is the
 * track's label, or a fallback built from currentLang and the row's 1-based position. A check mark
 * or an equal-width spacer leads the row, and small badges below the title show the track's
 * source, hearing-impaired status and forced flag. Tapping a row calls onSelectSubtitle with the
 * track and then onClose.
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

import com.zenvaria.tv.data.model.Subtitle

/** One selectable subtitle track row in the mobile subtitles sheet. */
class SubtitleTrackItem(
    private val items: List<Subtitle>,
    private val selectedSubtitle: Subtitle?,
    private val onSelectSubtitle: (Subtitle) -> Unit,
    private val onClose: () -> Unit,
    private val currentLang: String,
) {
    /**
     * The scope argument is not used, and index must be within items or the lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val subtitle = items[index]
        // Rows are matched to the selection by id, not by object identity.
        val isSelected = selectedSubtitle?.id == subtitle.id
        // A null or blank label falls back to a generated title. For example, currentLang
        // "English" at index 0 gives "English Track 1". The SDH check below runs on this resolved
        // title.
        val title = subtitle.label?.takeIf { it.isNotBlank() } ?: "$currentLang Track ${index + 1}"
        // Tracks for the hearing impaired get an extra "SDH" badge
        val isSdh = title.contains("sdh", ignoreCase = true) ||
            title.contains("cc", ignoreCase = true) ||
            title.contains("hearing", ignoreCase = true)
        val interaction = remember { MutableInteractionSource() }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(MobilePlayerTokens.shapeCard)
                .clickable(interaction, null) {
                    // Selection is reported before the close callback runs.
                    onSelectSubtitle(subtitle)
                    onClose()
                }
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isSelected) {
                    Icon(
                        Icons.Default.Check,
                        null,
                        tint = MobilePlayerTokens.inkPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                } else {
                    // The spacer is as wide as the check icon, so titles line up whether or not
                    // the row is selected.
                    Spacer(Modifier.width(16.dp))
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = title,
                        color = if (isSelected) MobilePlayerTokens.inkPrimary else MobilePlayerTokens.inkSecondary,
                        fontSize = 13.5.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                    )
                    Row(
                        Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // At most one source badge is shown, and an embedded track never shows its
                        // provider.
                        when {
                            subtitle.isEmbedded -> SubtitleBadge("Embedded")
                            // The non-null assertion depends on the isNullOrBlank check of the
                            // same property just before it.
                            !subtitle.provider.isNullOrBlank() -> SubtitleBadge(subtitle.provider!!)
                        }
                        // These badges add to the source badge. An embedded, forced SDH track
                        // shows three badges.
                        if (isSdh) SubtitleBadge("SDH")
                        if (subtitle.isForced) SubtitleBadge("Forced")
                    }
                }
            }
        }
    }
}
