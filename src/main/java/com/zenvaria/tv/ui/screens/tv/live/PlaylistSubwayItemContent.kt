/*
 * Renders each provider filter of a lazy list as a selectable row with an antenna icon, a label, a
 * count and, on the selected row, a check mark. The lazy list calls invoke with its scope, the
 * index, the composer and change flags, and invoke passes them straight to the content lambda.
 * Selection is worked out from selectedProviderId. A click reports the filter id through
 * onSelectProvider and then sets the shared expanded state to false.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import kotlin.jvm.internal.Lambda
import androidx.compose.ui.draw.clip

class PlaylistSubwayItemContent(
    private val items: List<com.zenvaria.tv.ui.screens.tv.live.TvProviderFilter>,
    private val selectedProviderId: String,
    private val onSelectProvider: (String) -> Unit,
    private val expanded: MutableState<Boolean>
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {

    private val content: @Composable LazyItemScope.(Int) -> Unit = { p2 ->
        val filter = items[p2]
        val selected = filter.id == selectedProviderId || filter.id == selectedProviderId.removePrefix("source:")
        val background = if (selected) liveAccent().copy(alpha = 0.16f) else LiveColors.panelRaised
        val borderWidth = if (selected) 1.5.dp else 1.dp
        val borderColor = if (selected) liveAccent() else LiveColors.divider
        val onClick = {
            onSelectProvider(filter.id)
            expanded.value = false
        }
        val rowModifier = Modifier.fillMaxWidth().height(54.dp).clip(RoundedCornerShape(12.dp))
            .background(background)
            .border(BorderStroke(borderWidth, borderColor), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp)

        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The antenna icon has no content description, and only its tint shows whether the row
            // is selected.
            Icon(
                imageVector = Icons.Filled.SettingsInputAntenna,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (selected) liveAccent() else LiveColors.fgMute
            )
            // The weight lets the label fill the space between the icon and the count. One line
            // with an ellipsis keeps long names from overflowing the fixed-height row.
            Text(
                text = filter.label,
                modifier = Modifier.weight(1f),
                style = LiveType.catLabel.copy(
                    color = if (selected) LiveColors.fg else LiveColors.fgDim,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = filter.count.toString(),
                style = LiveType.timeMono.copy(
                    color = if (selected) liveAccent() else LiveColors.fgMute,
                    fontSize = 12.sp
                )
            )
            if (selected) {
                // Only the selected row gets the check mark. Its description comes from the
                // live_home_playlist_selected string.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = stringResource(R.string.live_home_playlist_selected),
                    modifier = Modifier.size(18.dp),
                    tint = liveAccent()
                )
            }
        }
    }

    // The lazy list hands over its composer and change flags, so the content runs in its compiled form.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        (content as (LazyItemScope, Int, Composer, Int) -> Unit)(p1, p2, p3, p4)
    }
}
