/*
 * Draws one row of the IPTV category settings list from list state given to the constructor, with
 * invoke called once per lazy item for position i. The position is offset by firstGroupIndex into
 * the screen's focus slots. Focus, hold and hidden status are all read from constructor values, so
 * a row only changes when it is rebuilt with new state. Taps do not change state themselves: they
 * are handed, with the group name, to callables built from onToggleHidden or onToggleHold.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

class IptvCategoryItem(
    private val items: List<String>,
    private val firstGroupIndex: Int,
    private val focusedIndex: Int,
    private val heldGroup: String?,
    private val playlistId: String,
    private val hiddenGroups: List<String>,
    private val heldAccent: Color,
    private val onToggleHidden: (String) -> Unit,
    private val focusedActionIndex: Int,
    private val onToggleHold: (String) -> Unit
) {
        @Composable
        operator fun invoke(
            scope: LazyItemScope,
            i: Int
        ) {
            val group = this.items[i]
            // Group rows follow other slots in the shared focus order: with firstGroupIndex = 3
            // and i = 2 the slot is 5, so the row counts as focused when focusedIndex is 5.
            val index = firstGroupIndex + i
            val isFocused = this.focusedIndex == index
            val isHeld = this.heldGroup == group
            val groupKey = PlaylistGroupKey.build(this.playlistId, group)
            // Hidden status is matched against the key built from playlistId and group, so
            // hiddenGroups must hold such keys rather than bare group names.
            val isHidden = this.hiddenGroups.contains(groupKey)
            val focusModifier = Modifier.settingsFocusSlot(index).fillMaxWidth()
            // Held is checked first, so a row that is both held and focused gets the 20% accent
            // tint, not the white focus highlight.
            val backgroundColor = when {
                isHeld -> this.heldAccent.copy(alpha = 0.2f)
                isFocused -> Color.White.copy(alpha = 0.08f)
                else -> Color.Transparent
            }
            // Background, border and click come before padding, so the tint, border and touch area
            // all cover the padded box; a tap anywhere on the row goes to a handler built from
            // onToggleHidden and this group.
            val rowModifier = focusModifier
                .background(backgroundColor, RoundedCornerShape(12.dp))
                .then(
                    if (isHeld) {
                        Modifier.border(2.dp, this.heldAccent, RoundedCornerShape(12.dp))
                    } else {
                        Modifier
                    }
                )
                .clickable(onClick = IptvGroupHiddenToggleRow(this.onToggleHidden, group))
                .padding(horizontal = 16.dp, vertical = 14.dp)

            Row(
                modifier = rowModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The leading swap icon appears only while held, shifting the texts right by 28dp
                // (20dp icon plus 8dp gap).
                if (isHeld) {
                    Icon(
                        imageVector = Icons.Default.SwapVert,
                        contentDescription = stringResource(R.string.settings_cd_drag_reorder),
                        modifier = Modifier.size(20.dp),
                        tint = this@IptvCategoryItem.heldAccent
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // Weight 1 gives the texts whatever width the chips leave, so a long group name is
                // cut with an ellipsis instead of pushing the chips off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = group,
                        style = ZenvariaTypography.body,
                        color = if (isFocused) TextPrimary else TextSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = stringResource(
                            if (isHidden) R.string.settings_hidden else R.string.settings_visible
                        ),
                        style = ZenvariaTypography.caption,
                        color = TextSecondary.copy(alpha = 0.7f)
                    )
                }
                // A chip highlights only when its row is focused and focusedActionIndex picks it:
                // 0 is this visibility chip, 1 the reorder chip, and any other value highlights
                // neither.
                CatalogActionChip(
                    icon = if (isHidden) Icons.Default.VisibilityOff else Icons.Default.Check,
                    isFocused = isFocused && this@IptvCategoryItem.focusedActionIndex == 0,
                    onClick = IptvGroupHiddenToggle(this@IptvCategoryItem.onToggleHidden, group)
                )
                Spacer(modifier = Modifier.width(6.dp))
                CatalogActionChip(
                    icon = Icons.Default.SwapVert,
                    isFocused = isFocused && this@IptvCategoryItem.focusedActionIndex == 1,
                    onClick = IptvGroupHoldToggle(this@IptvCategoryItem.onToggleHold, group)
                )
            }
        }
}
