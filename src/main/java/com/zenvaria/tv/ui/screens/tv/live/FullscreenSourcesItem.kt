/*
 * Draws one row of a fullscreen channel list inside a lazy list, looked up by index in items. The
 * row shows the channel name over its group. It changes colours depending on whether the row has
 * focus and whether it is the current channel. Clicking the row hands its channel to onPick. The
 * row whose id matches targetKey also receives initialFocus.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zenvaria.tv.R

private class FullscreenSourcesItem(
    val items: List<EnrichedChannel>,
    val currentChannel: EnrichedChannel?,
    val targetKey: String,
    val initialFocus: Modifier,
    val onPick: (EnrichedChannel) -> Unit,
) {

    /**
     * Reads the channel at index from items, so index must be within the bounds of items.
     */
    @Composable
    fun Invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        val isCurrent = channel.id == currentChannel?.id
        // Each row keeps its own focus flag, and remember holds that flag across recompositions of
        // the same item.
        val isFocused = remember { mutableStateOf(false) }
        // Focus takes priority over being current. A focused current row gets a white background
        // and black text. An unfocused current row gets a tint of the highlight colour at 15%
        // alpha. All other rows are transparent with white text.
        val bgColor =
            if (isFocused.value) Color.White
            else if (isCurrent) Color(0xFF5CE1E6).copy(alpha = 0.15f)
            else Color.Transparent
        val txtColor =
            if (isFocused.value) Color.Black
            else if (isCurrent) Color(0xFF5CE1E6)
            else Color.White
        // Modifier order matters here. The background comes before padding so the fill also covers
        // the padded area. onFocusChanged sits before clickable, so it observes the focus of the
        // clickable row. Padding comes last, so the click area includes the padding.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .rounded(8f)
                    .background(bgColor)
                    .onFocusChanged { isFocused.value = it.isFocused }
                    .then(if (channel.id == targetKey) initialFocus else Modifier)
                    .clickable { onPick(channel) }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The small bar marks the current row only while it is unfocused, because a focused
            // row is already set apart by its white background.
            if (isCurrent && !isFocused.value) {
                Box(
                    Modifier
                        .width(3.dp)
                        .height(16.dp)
                        .background(Color(0xFF5CE1E6), RoundedCornerShape(50))
                )
                Spacer(Modifier.width(12.dp))
            }
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = channel.name,
                    color = txtColor,
                    fontSize = 15.sp,
                    fontWeight = if (isCurrent || isFocused.value) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null, empty or whitespace-only group, such as "  ", falls back to the
                // ungrouped label from resources.
                Text(
                    text = channel.source.group.takeIf { v -> !v.isNullOrBlank() }
                        ?: stringResource(R.string.live_cat_ungrouped),
                    color = if (isFocused.value) Color(0xFF616161) else Color(0xFF9E9E9E),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
