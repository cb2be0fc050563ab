/*
 * Draws one channel row in the sports guide for an event: a logo, the channel name, a caption with
 * the source and match type, optional quality and language badges, a trailing icon, and a divider
 * underneath. A local focus flag drives the border, the background and the icon. A click is
 * possible only when canOpenChannel is true. It stores the event in the caller's shared
 * selectedState if the channel id is in possibleIds, and then hands the channel to onPlay.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel

/**
 * When narrow is true, the row gets a taller minimum height (48dp against 40dp) and a narrower
 * logo slot (40dp against 88dp).
 */
@Composable
internal fun LazyItemScope.SportsGuideRowContent(
    index: Int,
    channel: IptvChannel,
    narrow: Boolean,
    initialFocus: FocusRequester,
    canOpenChannel: Boolean,
    event: SportsGuideEvent,
    possibleIds: HashSet<String>,
    onPlay: (IptvChannel) -> Unit,
    providerNames: Map<String, String>,
    selectedState: MutableState<SportsGuideEvent?>,
) {
    // This is per-row focus state, and it is set only by onFocusChanged further down the chain.
    var focused by remember { mutableStateOf(false) }
    // This delegates to the caller's state, so writing selected here updates the value every row
    // shares.
    var selected by selectedState
    // The vertical padding sits outside the border, leaving gaps between rows. The horizontal
    // padding comes after clickable, so the border and focus background span the full width.
    val rowFocusModifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (narrow) 48.dp else 40.dp)
            .padding(vertical = 4.dp)
            .then(if (index == 0) Modifier.focusRequester(initialFocus) else Modifier)
            .border(
                1.dp,
                if (focused) Color.White else Color.Transparent,
                RoundedCornerShape(4.dp),
            ).background(
                if (focused) LiveColors.focusBg else Color.Transparent,
            ).onFocusChanged { focused = it.isFocused }
            .focusable(enabled = !canOpenChannel)
            .clickable(enabled = canOpenChannel) {
                // Only channels listed as possible broadcasts mark the event as selected. Every
                // click still calls onPlay.
                if (possibleIds.contains(channel.id)) {
                    selected = event
                }
                onPlay(channel)
            }.padding(horizontal = 12.dp)
    Row(modifier = rowFocusModifier, verticalAlignment = Alignment.CenterVertically) {
        // Remembered per channel, so enrichForFastStartup runs again only when the channel
        // changes.
        val fastChannel = remember(channel) { enrichForFastStartup(channel, 0) }
        ChannelLogo(
            fastChannel,
            30.dp,
            Modifier.size(if (narrow) 40.dp else 88.dp, 30.dp),
        )
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                channel.name,
                color = LiveColors.fg,
                fontSize = 13.sp,
                lineHeight = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The provider name is looked up by the playlist id taken from the channel id, with
            // the group as fallback. If both are missing, the caption starts with the separator.
            val sourceName =
                providerNames[channel.id.channelPlaylistId()]
                    ?: channel.group.orEmpty()
            // The caption marks the channel as a possible broadcast or as a guide match, depending
            // on whether possibleIds contains its id.
            val matchLabel =
                stringResource(
                    if (possibleIds.contains(channel.id)) {
                        R.string.live_sports_possible_broadcast
                    } else {
                        R.string.live_sports_guide_match
                    },
                )
            Text(
                "$sourceName · $matchLabel",
                color = LiveColors.fgDim,
                fontSize = 10.sp,
                lineHeight = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The result of enrich(0) is remembered per channel and used only for the quality badge.
        val logoChannel = remember(channel) { channel.enrich(0) }
        if (logoChannel.quality != Quality.UNKNOWN) {
            PickerBadge(logoChannel.quality.label)
        }
        // A null or blank language shows no badge. Otherwise the badge is uppercased, so "en"
        // becomes "EN".
        val language = channel.language?.takeIf { it.isNotBlank() }
        if (language != null) {
            PickerBadge(language.uppercase())
        }
        // The icon is decorative and has no content description. It switches from a chevron to a
        // play arrow while the row is focused.
        Icon(
            imageVector = if (focused) Icons.Filled.PlayArrow else Icons.Outlined.ChevronRight,
            contentDescription = null,
            tint = LiveColors.fg,
            modifier =
                Modifier
                    .padding(start = 12.dp)
                    .size(18.dp),
        )
    }
    // A 1dp divider is drawn below every row, outside the focus border.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(LiveColors.divider),
    )
}
