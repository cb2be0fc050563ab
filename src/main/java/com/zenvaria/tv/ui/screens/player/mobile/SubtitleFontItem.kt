/*
 * Renders one row of a lazy list of subtitle font options, chosen by index from items. A row is
 * selected when its preference value matches the current font, and only then is it drawn bold in
 * the primary ink with a check mark. Tapping a row reports the option's preference value and then
 * pops the last entry off viewStack, a list shared with the caller and changed here. Because
 * viewStack has a star-projected element type, this class can only read or remove its entries,
 * never add to them.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

/** One selectable subtitle font row in the mobile subtitles sheet. */
class SubtitleFontItem(
    private val items: List<SubtitleFontOption>,
    private val subtitleFont: String,
    private val onUpdateSubtitleFont: (String) -> Unit,
    private val viewStack: SnapshotStateList<*>,
) {
    /**
     * Declared as an operator so an instance can be called like an item-content function. The
     * scope argument is not used, and index must be within items or the lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = items[index]
        // Case is ignored, so an option value of "Roboto" matches a stored font of "roboto".
        val isSelected = option.preferenceValue.equals(subtitleFont, ignoreCase = true)
        // The source is remembered so it stays the same across recompositions. Passing it with a
        // null indication gives the row no visual press effect.
        val interaction = remember { MutableInteractionSource() }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(MobilePlayerTokens.shapeCard)
                .clickable(interaction, null) {
                    // The new font is reported before the stack is popped, so it is stored even
                    // though the sheet leaves this view.
                    onUpdateSubtitleFont(option.preferenceValue)
                    // Return to the previous view of the sheet
                    if (viewStack.isNotEmpty()) viewStack.removeAt(viewStack.lastIndex)
                }
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = option.preferenceValue,
                color = if (isSelected) MobilePlayerTokens.inkPrimary else MobilePlayerTokens.inkSecondary,
                fontSize = 13.5.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            // Unselected rows show no icon at all, so their text simply reaches further right.
            if (isSelected) {
                Icon(
                    Icons.Default.Check,
                    null,
                    tint = MobilePlayerTokens.inkPrimary,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}
