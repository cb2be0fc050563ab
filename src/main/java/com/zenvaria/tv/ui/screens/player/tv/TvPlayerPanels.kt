/*
 * Draws the TV player's overlay panels: the subtitle, audio and options menu, the subtitle timing
 * and size panel, and small indicators for volume, aspect mode, repeated skips and playback
 * errors. None of them keeps its own selection. The player's key handler owns the focus and tab
 * indices and passes them in, and each panel only draws them and reports clicks through its
 * callbacks. Most panels fade in and out through AnimatedVisibility, while the error overlay
 * simply draws nothing when hidden. PanelOptionRow is the shared row for the menu.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * Shared backdrop for the panels in this file.
 */
private val PanelBackground = Color(0xF0141414)
/**
 * Highlight drawn behind the focused row in the menu and in the settings panel.
 */
private val FocusBackground = Color.White.copy(alpha = 0.16f)

/** Requests focus, ignoring a target that has no focus node (yet). */
fun FocusRequester.safeRequestFocus() {
    // requestFocus throws when the requester is not attached to a focusable node; every Throwable
    // is swallowed, so a failed request just leaves focus where it was.
    try {
        requestFocus()
    } catch (_: Throwable) {
    }
}

/** One row of a TV panel: a label and its value, highlighted while focused, marked when selected. */
@JvmName("panelOptionRow")
@Composable
fun PanelOptionRow(
    label: String,
    value: String,
    isFocused: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters: background and clickable come before padding, so the highlight and
    // the click area cover the padding too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (isFocused) FocusBackground else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the space the value leaves, so a long label is cut with
        // an ellipsis while the value stays at the right edge; a selected row gets a check-mark
        // prefix.
        Text(
            text = (if (isSelected) "✓ " else "") + label,
            style = ZenvariaTypography.body,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // An empty value draws nothing, as with the Off row, so the label keeps the full width.
        if (value.isNotEmpty()) {
            Text(value, style = ZenvariaTypography.caption, color = Color.White.copy(alpha = 0.6f), maxLines = 1)
        }
    }
}

/**
 * The TV subtitle menu: tab 0 subtitles (row 0 is Off), tab 1 audio tracks, tab 2 options. The
 * player's key handler moves [focusIndex] and [tab]; clicks pick directly.
 */
@Composable
fun TvSubtitleMenu(
    visible: Boolean,
    selectedSubtitle: Subtitle?,
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    tab: Int,
    focusIndex: Int,
    options: List<SubtitleMenuEntry>,
    subtitleFocusIndex: Int,
    audioFocusIndex: Int,
    optionFocusIndex: Int,
    onTabSelected: (Int) -> Unit,
    onSubtitleIndexSelected: (Int) -> Unit,
    onAudioTrackSelected: (AudioTrackInfo) -> Unit,
    onDismiss: () -> Unit,
    subtitles: List<Subtitle> = emptyList(),
) {
    AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
        // Dims the whole screen behind the panel; a click on the dimmed area calls onDismiss.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable(onClick = onDismiss)
        ) {
            // A fixed 420 dp sheet on the right edge, full height.
            Column(
                Modifier
                    .align(Alignment.CenterEnd)
                    .width(420.dp)
                    .fillMaxHeight()
                    .background(PanelBackground)
                    .padding(20.dp)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The order of this list sets the tab numbers: 0 subtitles, 1 audio, 2
                    // options. The current tab is drawn as a white pill with black text, and a
                    // click only reports the index.
                    listOf(R.string.subtitles, R.string.audio, R.string.subtitle_settings_title).forEachIndexed { index, title ->
                        Text(
                            text = stringResource(title),
                            style = ZenvariaTypography.label,
                            color = if (index == tab) Color.Black else Color.White,
                            modifier = Modifier
                                .background(if (index == tab) Color.White else Color.Transparent, RoundedCornerShape(16.dp))
                                .clickable { onTabSelected(index) }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // One list state serves all three tabs, so switching tabs keeps the scroll offset
                // until the effect below moves it.
                val listState = rememberLazyListState()
                // Reruns when tab or focusIndex changes and scrolls the focused item into view; a
                // negative focusIndex leaves the scroll alone. Because focusIndex is used as the
                // item position, in tab 0 it must count the Off row.
                LaunchedEffect(tab, focusIndex) {
                    if (focusIndex >= 0) listState.animateScrollToItem(focusIndex)
                }
                LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Any tab other than 0 or 1 shows the options list; its rows have no click
                    // action, and their check mark follows optionFocusIndex rather than
                    // focusIndex.
                    when (tab) {
                        0 -> {
                            // Off is item 0 and is selected when no subtitle is; it reports -1,
                            // while real subtitles report their 0-based list index, so subtitle i
                            // sits at focusIndex i + 1.
                            item(key = "off") {
                                PanelOptionRow(
                                    stringResource(R.string.off), "", focusIndex == 0, selectedSubtitle == null,
                                    { onSubtitleIndexSelected(-1) }
                                )
                            }
                            // The index is part of the key, so two subtitles with the same id
                            // still get distinct keys; selection compares ids, so both would show
                            // the check mark. The label falls back to lang, and a null provider
                            // shows no value.
                            itemsIndexed(subtitles, key = { index, sub -> "$index:${sub.id}" }) { index, subtitle ->
                                PanelOptionRow(
                                    subtitle.label ?: subtitle.lang,
                                    subtitle.provider.orEmpty(),
                                    focusIndex == index + 1,
                                    selectedSubtitle?.id == subtitle.id,
                                    { onSubtitleIndexSelected(index) }
                                )
                            }
                        }
                        // Focus uses the list position, but selection compares track.index with
                        // selectedAudioIndex. The label falls back to language, then to a 1-based
                        // number, so index 2 shows "#3". The value joins codec and channels, so
                        // codec "aac" with 6 channels gives "aac 6ch"; a channel count of 0 or
                        // less is left out.
                        1 -> itemsIndexed(audioTracks, key = { _, track -> "audio:${track.index}" }) { index, track ->
                            PanelOptionRow(
                                track.label ?: track.language ?: "#${track.index + 1}",
                                listOfNotNull(track.codec, track.channelCount.takeIf { it > 0 }?.let { "${it}ch" }).joinToString(" "),
                                focusIndex == index,
                                track.index == selectedAudioIndex,
                                { onAudioTrackSelected(track) }
                            )
                        }
                        else -> itemsIndexed(options, key = { index, _ -> "option:$index" }) { index, option ->
                            PanelOptionRow(option.label, option.value, focusIndex == index, index == optionFocusIndex, {})
                        }
                    }
                }
            }
        }
    }
}

/** Subtitle delay, size and position rows, each with − and + (the key handler moves [focusIndex]). */
@Composable
fun TvSubtitleSettingsPanel(
    visible: Boolean,
    focusIndex: Int,
    delayMs: Long,
    sizePercent: Int,
    offset: Int,
    onFocusIndexChanged: (Int) -> Unit,
    onDelayDecrease: () -> Unit,
    onDelayIncrease: () -> Unit,
    onSizeDecrease: () -> Unit,
    onSizeIncrease: () -> Unit,
    onOffsetDecrease: () -> Unit,
    onOffsetIncrease: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible = visible, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Column(
            Modifier
                .padding(32.dp)
                .width(360.dp)
                .background(PanelBackground, RoundedCornerShape(12.dp))
                .padding(16.dp)
        ) {
            Text(stringResource(R.string.subtitle_settings_title), style = ZenvariaTypography.sectionTitle, color = Color.White)
            Spacer(Modifier.height(8.dp))
            // Each row pairs a label and a formatted value with its decrease and increase
            // callbacks. The list position is the focusIndex the key handler uses: 0 delay, 1
            // size, 2 position. Delay is shown in signed seconds, so 1500 ms gives "+1.5 s" and
            // -500 gives "-0.5 s". format uses the default locale, so the decimal mark can be a
            // comma.
            val rows = listOf(
                Triple("Delay", "%+.1f s".format(delayMs / 1000f), onDelayDecrease to onDelayIncrease),
                Triple("Size", "$sizePercent%", onSizeDecrease to onSizeIncrease),
                Triple("Position", offset.toString(), onOffsetDecrease to onOffsetIncrease),
            )
            // Clicking a row only moves focus to it; the − and + texts have their own clickable
            // and call the adjustments directly.
            rows.forEachIndexed { index, (label, value, actions) ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(if (index == focusIndex) FocusBackground else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickable { onFocusIndexChanged(index) }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(label, style = ZenvariaTypography.body, color = Color.White, modifier = Modifier.weight(1f))
                    Text("−", color = Color.White, fontSize = 20.sp, modifier = Modifier.clickable(onClick = actions.first).padding(8.dp))
                    Text(value, style = ZenvariaTypography.label, color = Color.White)
                    Text("+", color = Color.White, fontSize = 20.sp, modifier = Modifier.clickable(onClick = actions.second).padding(8.dp))
                }
            }
        }
    }
}

/** The volume level bar shown after a volume key. */
@Composable
fun TvVolumeIndicator(
    visible: Boolean,
    level: Int,
    maxLevel: Int,
    isMuted: Boolean,
    accentColor: Color,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible = visible, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Column(
            Modifier
                .padding(24.dp)
                .background(PanelBackground, RoundedCornerShape(12.dp))
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Muted, or a maxLevel of 0 or less, shows an empty bar, which also avoids dividing by
            // zero. Otherwise level 7 of 15 fills about 0.47 of the 140 dp track, roughly 65 dp,
            // and levels above the maximum are clamped to a full bar.
            val fraction = if (isMuted || maxLevel <= 0) 0f else (level.toFloat() / maxLevel).coerceIn(0f, 1f)
            // A faint track with the accent-coloured fill anchored to its bottom, so the bar grows
            // upward.
            Box(Modifier.width(8.dp).height(140.dp).background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .width(8.dp)
                        .fillMaxHeight(fraction)
                        .background(accentColor, RoundedCornerShape(4.dp))
                )
            }
            Spacer(Modifier.height(8.dp))
            // Muted shows 0 whatever the stored level is.
            Text(if (isMuted) "0" else level.toString(), style = ZenvariaTypography.label, color = Color.White)
        }
    }
}

/** The aspect-ratio mode's name, shown briefly after it changes. */
@Composable
fun TvAspectIndicator(visible: Boolean, label: String, modifier: Modifier = Modifier) {
    // Only the label is drawn here; the caller decides how long visible stays true.
    AnimatedVisibility(visible = visible, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Text(
            label,
            style = ZenvariaTypography.sectionTitle,
            color = Color.White,
            modifier = Modifier
                .background(PanelBackground, RoundedCornerShape(12.dp))
                .padding(horizontal = 20.dp, vertical = 12.dp)
        )
    }
}

/** How far repeated skips have moved ("+30s") and the target time. */
@Composable
fun TvSkipOverlay(
    visible: Boolean,
    skipAmount: Int,
    positionMs: Long,
    durationMs: Long,
    targetPositionMs: Long,
    formatTime: (Long) -> String,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible = visible, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        Column(
            Modifier
                .padding(bottom = 48.dp)
                .background(PanelBackground, RoundedCornerShape(12.dp))
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A negative amount already carries its minus, so only values of 0 or more get a plus:
            // 30 gives "+30s", -10 gives "-10s" and 0 gives "+0s".
            Text(
                (if (skipAmount >= 0) "+" else "") + "${skipAmount}s",
                style = ZenvariaTypography.sectionTitle,
                color = Color.White
            )
            // Shows the target time, not the current position, against the total duration; both
            // are formatted by the caller.
            Text(
                formatTime(targetPositionMs) + " / " + formatTime(durationMs),
                style = ZenvariaTypography.caption,
                color = Color.White.copy(alpha = 0.7f)
            )
        }
    }
}

/** The playback error with Retry and Back; [focusIndex] 0 marks Retry, 1 Back. */
@Composable
fun TvErrorOverlay(
    visible: Boolean,
    message: String?,
    isSetupError: Boolean,
    focusIndex: Int,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unlike the other panels this one has no fade: when hidden it composes nothing.
    if (!visible) return
    Box(modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(520.dp)) {
            Text(
                message.orEmpty(),
                style = ZenvariaTypography.sectionTitle.copy(fontWeight = FontWeight.Medium),
                color = Color.White
            )
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // A setup error hides Retry, and Back is then drawn focused whatever focusIndex
                // is.
                if (!isSetupError) {
                    ErrorButton(stringResource(R.string.retry), focusIndex == 0, onRetry)
                }
                ErrorButton(stringResource(R.string.back), focusIndex == 1 || isSetupError, onBack)
            }
        }
    }
}

@Composable
private fun ErrorButton(text: String, focused: Boolean, onClick: () -> Unit) {
    // A focused button turns to a white fill with black text; the border is drawn in both states.
    Text(
        text,
        style = ZenvariaTypography.label,
        color = if (focused) Color.Black else Color.White,
        modifier = Modifier
            .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(20.dp))
            .border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 10.dp)
    )
}
