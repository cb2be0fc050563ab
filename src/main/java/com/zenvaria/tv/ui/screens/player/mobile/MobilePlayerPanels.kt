/*
 * Builds the phone player's overlays: round icon buttons, the edge level bars, the skip and
 * up-next prompt, the scrim, and the drawers and sheets for episodes, sources, audio, subtitles,
 * speed and other settings. Drawers slide in from the right and sheets rise from the bottom. Both
 * are animated with AnimatedVisibility and filled by LazyListScope blocks passed in by the
 * callers. Every choice is reported through a callback, and several pickers also call onClose
 * themselves. The subtitles sheet keeps its own page stack, so its close button first steps back a
 * page and only closes the sheet from the first page.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.SubtitleFontOption
import java.util.Locale
import kotlin.math.roundToInt

/** The playback speeds the speed sheet offers. */
private val PLAYBACK_SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/** The aspect modes the more-settings sheet offers (the player's own labels). */
private val ASPECT_MODE_LABELS = listOf("Fit", "Fill", "Zoom")

/** Subtitle colours by the name the setting stores. */
private val SUBTITLE_COLOR_NAMES = listOf("white", "yellow", "cyan", "red")

/** A round icon button of the phone controls. */
@Composable
fun MobileIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
) {
    // clip comes before background and clickable, so the tint and the touch ripple are both round.
    // The padding sits inside clickable, so the whole padded circle takes taps, not just the icon.
    Box(
        modifier
            .clip(CircleShape)
            .background(Color(0x33000000))
            .clickable(onClick = onClick)
            .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // size sets only the icon. The button itself ends up 20 dp larger because of the 10 dp
        // padding on each side.
        Icon(icon, contentDescription = contentDescription, tint = MobilePlayerTokens.inkPrimary, modifier = Modifier.size(size))
    }
}

/** The skip intro/outro pill or the "Up next" card, by [state]. */
@Composable
internal fun MobileContextualPrompt(
    state: MobileContextPromptState,
    controlsVisible: Boolean,
    onSkipIntro: () -> Unit,
    onSkipOutro: () -> Unit,
    onPlayNext: () -> Unit,
    onDismissUpNext: () -> Unit,
) {
    // The prompt shows for any state but Hidden and fades in and out with short tweens.
    AnimatedVisibility(state !is MobileContextPromptState.Hidden, enter = fadeIn(tween(160)), exit = fadeOut(tween(200))) {
        // The when covers every state, and Hidden draws nothing.
        when (state) {
            is MobileContextPromptState.SkipAction -> Box(
                Modifier
                    .clip(MobilePlayerTokens.shapePill)
                    .background(Color(0xE6FFFFFF))
                    .clickable { if (state.isOutro) onSkipOutro() else onSkipIntro() }
                    .padding(horizontal = 18.dp, vertical = 10.dp)
            ) {
                Text(state.label, color = Color(0xFF0B0C10), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold)
            }
            is MobileContextPromptState.UpNext -> Column(
                Modifier
                    .width(if (controlsVisible) 260.dp else 220.dp)
                    .clip(MobilePlayerTokens.shapeCard)
                    .background(MobilePlayerTokens.panelBackground)
                    .border(1.dp, MobilePlayerTokens.panelBorder, MobilePlayerTokens.shapeCard)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The countdown comes straight from the state, so a value of 10 reads "Up next ·
                // 10s".
                Text("Up next \u00b7 ${state.countdownSeconds}s", color = MobilePlayerTokens.inkTertiary, fontSize = 11.sp)
                Text(state.nextEpisodeTitle, color = MobilePlayerTokens.inkPrimary, fontSize = 13.sp, maxLines = 2)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Play is the filled button, and Cancel, drawn as an outline, reports
                    // onDismissUpNext.
                    SheetButton("Play", primary = true, onClick = onPlayNext)
                    SheetButton("Cancel", primary = false, onClick = onDismissUpNext)
                }
            }
            MobileContextPromptState.Hidden -> Unit
        }
    }
}

/** The volume (left) or brightness (right) level bar shown while swiping. */
@Composable
fun MobileEdgeIndicator(
    visible: Boolean,
    level: Float,
    isVolume: Boolean,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    dimmed: Boolean = false,
) {
    // The fade out lasts twice as long as the fade in, so the level bar lingers after the swipe
    // ends.
    AnimatedVisibility(visible, modifier = modifier, enter = fadeIn(tween(120)), exit = fadeOut(tween(240))) {
        // Volume runs to 2 (the boost range above the maximum); brightness to 1.
        val fraction = if (isVolume) (level / 2f).coerceIn(0f, 1f) else level.coerceIn(0f, 1f)
        Column(
            Modifier
                .clip(MobilePlayerTokens.shapePill)
                .background(Color(0xB817181C))
                .padding(horizontal = 10.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The label shows the raw level while the bar shows a fraction of its range. A volume
            // of 1.5 reads "150%" but fills only 75% of the bar.
            Text("${(level * 100).roundToInt()}%", color = MobilePlayerTokens.inkPrimary, fontSize = 11.sp)
            Box(Modifier.width(4.dp).height(120.dp).clip(MobilePlayerTokens.shapePill).background(Color(0x33FFFFFF))) {
                // The fill is anchored at the bottom, so it grows upward as the level rises.
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .width(4.dp)
                        .fillMaxHeight(fraction)
                        .background(if (dimmed) MobilePlayerTokens.inkTertiary else MobilePlayerTokens.inkPrimary)
                )
            }
            // The icon is a drawable resource that callers pass as an id, not an ImageVector.
            Icon(painterResource(icon), contentDescription = null, tint = MobilePlayerTokens.inkPrimary, modifier = Modifier.size(18.dp))
        }
    }
}

/** The aspect mode's name, flashed in the middle after a change. */
@Composable
fun MobileAspectIndicator(text: String, visible: Boolean, modifier: Modifier = Modifier) {
    // It uses the same timings as the edge bars: 120 ms to appear and 240 ms to fade.
    AnimatedVisibility(visible, modifier = modifier, enter = fadeIn(tween(120)), exit = fadeOut(tween(240))) {
        Box(
            Modifier
                .clip(MobilePlayerTokens.shapePill)
                .background(Color(0xB817181C))
                .padding(horizontal = 18.dp, vertical = 8.dp)
        ) {
            Text(text, color = MobilePlayerTokens.inkPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** The dim layer behind an open panel; a tap on it closes the panels. */
@Composable
fun SharedScrimBackdrop(visible: Boolean, onDismiss: () -> Unit) {
    AnimatedVisibility(visible, enter = fadeIn(tween(160)), exit = fadeOut(tween(200))) {
        // The click has no indication and its own interaction source, so a tap on the dimmed
        // screen closes the panels without a full-screen ripple.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0x8C000000))
                .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss)
        )
    }
}

/** A panel sliding in from the right edge, with a title and a close button. */
@Composable
private fun MobileDrawer(visible: Boolean, title: String, onClose: () -> Unit, content: LazyListScope.() -> Unit) {
    // The lambdas return the full width, so the drawer slides in from just past the right edge and
    // leaves the same way.
    AnimatedVisibility(
        visible,
        enter = slideInHorizontally(tween(220)) { it },
        exit = slideOutHorizontally(tween(200)) { it },
    ) {
        // CenterEnd pins the 340 dp panel to the right edge of the full-size box.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
            // The no-op clickable with no indication takes taps on the panel itself. A tap inside
            // the panel therefore does not reach whatever lies beneath it, such as the scrim.
            Column(
                Modifier
                    .fillMaxHeight()
                    .width(340.dp)
                    .background(MobilePlayerTokens.panelBackground)
                    .clickable(remember { MutableInteractionSource() }, null) {}
                    .padding(16.dp),
            ) {
                PanelTitle(title, onClose)
                LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
            }
        }
    }
}

/** A sheet rising from the bottom edge, with a title and a close button. */
@Composable
private fun MobileSheet(visible: Boolean, title: String, onClose: () -> Unit, content: LazyListScope.() -> Unit) {
    // The slide offset is the sheet's full height, so it rises from below the bottom edge.
    AnimatedVisibility(
        visible,
        enter = slideInVertically(tween(220)) { it },
        exit = slideOutVertically(tween(200)) { it },
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // The sheet is capped at 420 dp high, and longer content scrolls inside the
            // LazyColumn. The no-op clickable again stops taps from falling through the sheet.
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp))
                    .background(MobilePlayerTokens.panelBackground)
                    .clickable(remember { MutableInteractionSource() }, null) {}
                    .padding(16.dp),
            ) {
                PanelTitle(title, onClose)
                LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
            }
        }
    }
}

@Composable
private fun PanelTitle(title: String, onClose: () -> Unit) {
    // The title takes the spare width so the close button sits at the right. The button's
    // description includes the title, for example "Close Sources".
    Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = MobilePlayerTokens.inkPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        MobileIconButton(Icons.Default.Close, "Close $title", onClose, Modifier, 18.dp)
    }
}

/** A row with a check mark when [selected]. */
@Composable
private fun PanelRow(title: String, details: String?, selected: Boolean, onClick: () -> Unit) {
    // A selected row gets a faint background. The check icon or an equal 16 dp spacer keeps titles
    // in line whether or not a row is selected.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(MobilePlayerTokens.shapeCard)
            .background(if (selected) Color(0x14FFFFFF) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selected) {
            Icon(Icons.Default.Check, null, tint = MobilePlayerTokens.inkPrimary, modifier = Modifier.size(16.dp))
        } else {
            Spacer(Modifier.width(16.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = if (selected) MobilePlayerTokens.inkPrimary else MobilePlayerTokens.inkSecondary,
                fontSize = 13.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 2,
            )
            // Details that are null or blank are left out, so the row stays a single text block.
            if (!details.isNullOrBlank()) {
                Text(details, color = MobilePlayerTokens.inkTertiary, fontSize = 11.5.sp, maxLines = 2)
            }
        }
    }
}

@Composable
private fun SheetButton(label: String, primary: Boolean, onClick: () -> Unit) {
    // Only the primary button is filled white with dark text. The others are transparent, with
    // white text and the same faint border.
    Box(
        Modifier
            .clip(MobilePlayerTokens.shapeBtn)
            .background(if (primary) Color.White else Color.Transparent)
            .border(1.dp, Color(0x47FFFFFF), MobilePlayerTokens.shapeBtn)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (primary) Color(0xFF0B0C10) else MobilePlayerTokens.inkPrimary, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A label with a switch. */
@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A tap anywhere on the row flips the value, and the switch reports its own taps through the
    // same callback.
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(horizontal = 14.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = MobilePlayerTokens.inkPrimary, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** A label with its value and − / + buttons. */
@Composable
private fun StepperRow(label: String, value: String, onMinus: () -> Unit, onPlus: () -> Unit) {
    // The − and + buttons only report a press. Each caller picks the step size and any limits.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(label, color = MobilePlayerTokens.inkPrimary, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
        SheetButton("\u2212", primary = false, onClick = onMinus)
        Text(value, color = MobilePlayerTokens.inkSecondary, fontSize = 13.sp)
        SheetButton("+", primary = false, onClick = onPlus)
    }
}

/** A small caption on a subtitle row ("Embedded", "SDH", …). */
@Composable
fun SubtitleBadge(text: String) {
    // The border is drawn with the same 4 dp shape as the clip, so the outline follows the rounded
    // corners.
    Text(
        text,
        color = MobilePlayerTokens.inkSecondary,
        fontSize = 10.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .border(1.dp, MobilePlayerTokens.panelBorder, RoundedCornerShape(4.dp))
            .padding(horizontal = 5.dp, vertical = 1.dp),
    )
}

@Composable
private fun EpisodeRow(episode: Episode, isCurrent: Boolean, onClick: () -> Unit) {
    // The title reads "E3 · Name". A blank overview is passed as null, so the row shows no details
    // line.
    PanelRow("E${episode.episodeNumber} \u00b7 ${episode.name}", episode.overview.takeIf { it.isNotBlank() }, isCurrent, onClick)
}

@Composable
private fun SourceRow(stream: StreamSource, isSelected: Boolean, onClick: () -> Unit) {
    // Null parts are dropped before joining, and the addon name is used when present, otherwise
    // the source.
    val details = listOfNotNull(stream.quality, stream.size, stream.addonName ?: stream.source).joinToString(" \u00b7 ")
    // A blank or null title falls back to the stream's name.
    PanelRow(stream.title?.takeIf { it.isNotBlank() } ?: stream.name, details, isSelected, onClick)
}

/** The season's episodes; a pick plays it and closes the drawer. */
@Composable
fun MobileEpisodesDrawer(
    visible: Boolean,
    episodes: List<Episode>,
    currentEpisode: Int?,
    onEpisodeSelected: (Episode) -> Unit,
    onClose: () -> Unit,
) {
    // The drawer's rows come from indexedPanelItems, which also closes the drawer after a pick.
    MobileDrawer(visible, "Episodes", onClose) {
        indexedPanelItems(episodes, currentEpisode, onEpisodeSelected, onClose, this)
    }
}

/** The title's sources; a pick switches to it and closes the drawer. */
@Composable
fun MobileSourcesDrawer(
    visible: Boolean,
    streams: List<StreamSource>,
    selected: StreamSource?,
    onSourceSelected: (StreamSource) -> Unit,
    onClose: () -> Unit,
) {
    // The drawer's rows come from sourcePanelItems.
    MobileDrawer(visible, "Sources", onClose) {
        sourcePanelItems(streams, selected, onSourceSelected, onClose, this)
    }
}

/** Audio tracks, volume with boost, audio delay and normalization. */
@Composable
fun MobileAudioTrackSheet(
    visible: Boolean,
    audioTracks: List<AudioTrackInfo>,
    selectedIndex: Int,
    volumeLevel: Float,
    volumeBoostDb: Int,
    audioDelayMs: Long,
    audioNormalization: Boolean,
    isLiveAudioTranslating: Boolean,
    onAudioTrackSelected: (AudioTrackInfo) -> Unit,
    onVolumeLevelChange: (Float) -> Unit,
    onVolumeBoostChange: (Int) -> Unit,
    onAudioDelayChange: (Long) -> Unit,
    onAudioNormalizationChange: (Boolean) -> Unit,
    onLiveAudioTranslate: () -> Unit,
    onClose: () -> Unit,
    initialTab: String,
) {
    // initialTab "tracks" titles the sheet "Audio". Any other value gives "Audio settings", but
    // the content is the same either way.
    MobileSheet(visible, if (initialTab == "tracks") "Audio" else "Audio settings", onClose) {
        // Each key combines the track's group and track indexes with its position, so two tracks
        // with equal indexes still get distinct keys.
        items(audioTracks.size, key = { audioTrackKey(it, audioTracks[it]) }) { index ->
            val track = audioTracks[index]
            // The codec name and language are joined with a dot, and either one is left out when
            // null.
            val details = listOfNotNull(formatAudioCodecDisplayName(track.codec), track.language).joinToString(" \u00b7 ")
            // The label falls back in order: the track label, then the language, then "Audio 2"
            // for the track at index 1.
            PanelRow(
                track.label?.takeIf { it.isNotBlank() } ?: track.language?.takeIf { it.isNotBlank() } ?: "Audio ${index + 1}",
                details,
                index == selectedIndex,
            ) {
                // A track pick applies the track, then closes the sheet.
                onAudioTrackSelected(track)
                onClose()
            }
        }
        item {
            // Volume moves in steps of 0.1 within 0..2. A level of 1.95 plus one step is capped at
            // 2, which reads "200%".
            StepperRow(
                "Volume",
                "${(volumeLevel * 100).roundToInt()}%",
                { onVolumeLevelChange((volumeLevel - 0.1f).coerceAtLeast(0f)) },
                { onVolumeLevelChange((volumeLevel + 0.1f).coerceAtMost(2f)) },
            )
            // The boost moves in 1 dB steps within 0..15.
            StepperRow(
                "Volume boost",
                "$volumeBoostDb dB",
                { onVolumeBoostChange((volumeBoostDb - 1).coerceAtLeast(0)) },
                { onVolumeBoostChange((volumeBoostDb + 1).coerceAtMost(15)) },
            )
            // The audio delay moves in 50 ms steps in either direction, with no limit applied
            // here.
            StepperRow("Audio delay", "$audioDelayMs ms", { onAudioDelayChange(audioDelayMs - 50L) }, { onAudioDelayChange(audioDelayMs + 50L) })
            ToggleRow("Normalize audio", audioNormalization, onAudioNormalizationChange)
            // The row is marked while translation runs, and "On" appears as its details. A tap
            // only reports onLiveAudioTranslate.
            PanelRow("Live audio translation", if (isLiveAudioTranslating) "On" else null, isLiveAudioTranslating, onLiveAudioTranslate)
        }
    }
}

/**
 * The subtitles sheet: the tracks by language, best match and AI translation, and the look of the
 * subtitles. [page] is where it opens ("root"); the language and font pages are pushed on a stack.
 */
@Composable
fun MobileSubtitlesSheet(
    visible: Boolean,
    subtitles: List<Subtitle>,
    selectedSubtitle: Subtitle?,
    isFindingBestMatch: Boolean,
    matchLanguageName: String?,
    onFindBestMatch: () -> Unit,
    isAiTranslating: Boolean,
    isAiAvailable: Boolean,
    aiTargetLanguageName: String?,
    onAiTranslate: () -> Unit,
    delayMs: Long,
    onDelayChange: (Long) -> Unit,
    size: Int,
    onSizeChange: (Int) -> Unit,
    colorHex: String,
    onColorChange: (String) -> Unit,
    position: String,
    onOffsetChange: (String) -> Unit,
    verticalOffset: Int,
    onVerticalOffsetChange: (Int) -> Unit,
    onStartReposition: () -> Unit,
    style: String,
    onStyleChange: (String) -> Unit,
    font: String,
    onFontChange: (String) -> Unit,
    stylized: Boolean,
    onStylizedChange: (Boolean) -> Unit,
    preload: Boolean,
    onPreloadChange: (Boolean) -> Unit,
    filterByLanguage: Boolean,
    onFilterChange: (Boolean) -> Unit,
    removeHearingImpaired: Boolean,
    onRemoveHearingImpairedChange: (Boolean) -> Unit,
    page: String,
    onSubtitleSelected: (Subtitle) -> Unit,
    onClose: () -> Unit,
) {
    // The stack is keyed on visible and page. Reopening the sheet, or asking for a different
    // opening page, resets it to a single page.
    val viewStack = remember(visible, page) { mutableStateListOf(page) }
    // This value is not keyed, so the last language chosen is kept across openings until a new
    // language replaces it.
    val selectedLanguageName = remember { mutableStateOf<String?>(null) }
    // Blank languages are grouped as "Unknown". groupBy keeps the order in which each language
    // first appears in the list.
    val byLanguage = remember(subtitles) {
        subtitles.groupBy { it.lang.ifBlank { "Unknown" } }.toList()
    }
    // An empty stack counts as the root page. Any page name not handled below shows the root
    // content too.
    val top = viewStack.lastOrNull() ?: "root"
    // The language page is titled with the chosen language, and falls back to "Subtitles" if none
    // is set.
    val title = when (top) {
        "tracks" -> selectedLanguageName.value ?: "Subtitles"
        "font" -> "Font"
        else -> "Subtitles"
    }
    // Close pops one page while more than one is stacked, and closes the whole sheet only from the
    // first page.
    MobileSheet(visible, title, { if (viewStack.size > 1) viewStack.removeAt(viewStack.lastIndex) else onClose() }) {
        when (top) {
            "tracks" -> {
                val lang = selectedLanguageName.value
                // A language that is no longer among the groups, for example after the subtitle
                // list changed, shows an empty page.
                val tracks = byLanguage.firstOrNull { it.first == lang }?.second.orEmpty()
                subtitleListContent(tracks, selectedSubtitle, onSubtitleSelected, onClose, lang ?: "", this)
            }
            "font" -> panelListItems(font, onFontChange, viewStack, this)
            else -> {
                // The language names are unique keys of the groupBy result, so the prefixed keys
                // stay distinct.
                items(byLanguage.size, key = { "lang_" + byLanguage[it].first }) { index ->
                    val (lang, tracks) = byLanguage[index]
                    // The details show the track count. The language row is marked when any of its
                    // tracks has the selected subtitle's id.
                    PanelRow(
                        lang,
                        "${tracks.size}",
                        tracks.any { it.id == selectedSubtitle?.id },
                        SubtitleLanguageOnClick(lang, viewStack, selectedLanguageName),
                    )
                }
                item {
                    // Only the label changes while a search runs; the row still reports every tap.
                    // The details show the matched language's name.
                    PanelRow(
                        if (isFindingBestMatch) "Finding best match\u2026" else "Find best match",
                        matchLanguageName,
                        false,
                        onFindBestMatch,
                    )
                    // The AI translation row exists only when the feature is available.
                    if (isAiAvailable) {
                        PanelRow(
                            if (isAiTranslating) "Translating\u2026" else "AI translate",
                            aiTargetLanguageName,
                            isAiTranslating,
                            onAiTranslate,
                        )
                    }
                    // The subtitle delay moves in 250 ms steps, with no limit applied here.
                    StepperRow("Delay", "$delayMs ms", { onDelayChange(delayMs - 250L) }, { onDelayChange(delayMs + 250L) })
                    // The size moves in steps of 10 within 50..300 percent.
                    StepperRow("Size", "$size%", { onSizeChange((size - 10).coerceAtLeast(50)) }, { onSizeChange((size + 10).coerceAtMost(300)) })
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("Colour", color = MobilePlayerTokens.inkPrimary, fontSize = 13.5.sp, modifier = Modifier.weight(1f))
                        // A button is filled when its colour's hex equals colorHex by exact string
                        // match, for example "yellow" → "#ffe066". A tap reports the colour's
                        // name, not its hex.
                        SUBTITLE_COLOR_NAMES.forEach { name ->
                            SheetButton(name.replaceFirstChar { it.titlecase(Locale.ROOT) }, primary = subtitleColorHex(name) == colorHex) {
                                onColorChange(name)
                            }
                        }
                    }
                    // The buttons set fixed values instead of stepping: − sets "bottom" and + sets
                    // "top".
                    StepperRow(
                        "Position",
                        position,
                        { onOffsetChange("bottom") },
                        { onOffsetChange("top") },
                    )
                    // The height moves in steps of 1 within 0..50. These are the same units the
                    // drag overlay uses.
                    StepperRow(
                        "Height",
                        "$verticalOffset",
                        { onVerticalOffsetChange((verticalOffset - 1).coerceAtLeast(0)) },
                        { onVerticalOffsetChange((verticalOffset + 1).coerceAtMost(50)) },
                    )
                    PanelRow("Drag to position", null, false, onStartReposition)
                    // Each tap switches between "outline" and "background". Any other style goes
                    // to "outline".
                    PanelRow("Style", style, false) { onStyleChange(if (style == "outline") "background" else "outline") }
                    // This pushes the font page onto the stack, and close or a font pick returns
                    // to this page.
                    PanelRow("Font", font, false) { viewStack.add("font") }
                    ToggleRow("Stylized", stylized, onStylizedChange)
                    ToggleRow("Preload subtitles", preload, onPreloadChange)
                    ToggleRow("Only my languages", filterByLanguage, onFilterChange)
                    ToggleRow("Remove hearing-impaired text", removeHearingImpaired, onRemoveHearingImpairedChange)
                }
            }
        }
    }
}

/** The hex colour the player draws a subtitle colour name with; unknown names are white. */
fun subtitleColorHex(name: String): String = when (name.lowercase(Locale.ROOT)) {
    "yellow" -> "#ffe066"
    "red" -> "#ff6666"
    "cyan" -> "#66d9ff"
    "green" -> "#66ff80"
    else -> "#fff"
}

/** Playback speeds; a pick applies it and closes the sheet. */
@Composable
fun MobilePlaybackSpeedSheet(visible: Boolean, speed: Float, onSpeedSelected: (Float) -> Unit, onClose: () -> Unit) {
    // A row is marked only when the speed equals a listed value exactly, so a speed of 1.1 marks
    // none.
    MobileSheet(visible, "Playback speed", onClose) {
        items(PLAYBACK_SPEEDS.size) { index ->
            val value = PLAYBACK_SPEEDS[index]
            // The label uses Float's text form, so 1f reads "1.0x" and 0.5f reads "0.5x".
            PanelRow("${value}x", null, value == speed) {
                onSpeedSelected(value)
                onClose()
            }
        }
    }
}

/** Auto-play next, auto-skip intro and outro, and the aspect mode. */
@Composable
fun MobileMoreSettingsSheet(
    visible: Boolean,
    autoPlayNext: Boolean,
    autoSkipIntro: Boolean,
    autoSkipOutro: Boolean,
    aspectModeLabel: String,
    onAutoPlayNextChange: (Boolean) -> Unit,
    onAutoSkipIntroChange: (Boolean) -> Unit,
    onAutoSkipOutroChange: (Boolean) -> Unit,
    onAspectModeChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    MobileSheet(visible, "More settings", onClose) {
        item {
            ToggleRow("Auto-play next episode", autoPlayNext, onAutoPlayNextChange)
            ToggleRow("Auto-skip intro", autoSkipIntro, onAutoSkipIntroChange)
            ToggleRow("Auto-skip outro", autoSkipOutro, onAutoSkipOutroChange)
        }
        // Unlike the speed sheet, choosing an aspect mode leaves the sheet open.
        items(ASPECT_MODE_LABELS.size) { index ->
            val label = ASPECT_MODE_LABELS[index]
            PanelRow("Aspect: $label", null, label == aspectModeLabel) { onAspectModeChange(label) }
        }
    }
}

/** A sample subtitle the user drags up or down to set its height; Done closes it. */
@Composable
fun MobileSubtitleRepositionOverlay(
    visible: Boolean,
    verticalOffset: Int,
    backgroundEnabled: Boolean,
    colorHex: String,
    style: String,
    font: String,
    size: Int,
    onVerticalOffsetChange: (Int) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(visible, modifier = modifier, enter = fadeIn(tween(160)), exit = fadeOut(tween(200))) {
        // pointerInput(Unit) starts its gesture coroutine only once. Reading through updated state
        // lets that coroutine see the latest offset and callback without restarting the drag.
        val currentOffset = rememberUpdatedState(verticalOffset)
        val currentOnChange = rememberUpdatedState(onVerticalOffsetChange)
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0x66000000))
                .pointerInput(Unit) {
                    // The offset is kept as a float between moves, so small drags add up instead
                    // of being lost to rounding. Each drag starts from the current offset.
                    var dragOffset = 0f
                    detectVerticalDragGestures(onDragStart = { dragOffset = currentOffset.value.toFloat() }) { change, dragAmount ->
                        change.consume()
                        // The offset runs 0..50 in percent of the height, counted from the bottom.
                        dragOffset = (dragOffset - dragAmount / this.size.height * 50f).coerceIn(0f, 50f)
                        // On a 1000 px tall overlay, dragging 100 px up gives dragAmount -100,
                        // which adds 5, so an offset of 10 becomes 15.
                        val next = dragOffset.roundToInt().coerceIn(0, 50)
                        currentOnChange.value(next)
                    }
                },
        ) {
            // A 4-character value such as "#fff" is replaced by "#ffffff" before parsing, so any
            // short form shows white. A value that cannot be parsed also falls back to white.
            val color = runCatching { Color(android.graphics.Color.parseColor(if (colorHex.length == 4) "#ffffff" else colorHex)) }
                .getOrDefault(Color.White)
            // The text size scales 16 sp by the size percent, so 150 gives 24 sp. The bottom
            // padding is 6 dp per offset step plus 24 dp, so an offset of 10 sits 84 dp up.
            Text(
                "Subtitle ($font, $style)",
                color = color,
                fontSize = (16 * size / 100f).sp,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = (verticalOffset * 6).dp + 24.dp)
                    .background(if (backgroundEnabled) Color(0x99000000) else Color.Transparent)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
            Box(Modifier.align(Alignment.TopEnd).padding(16.dp)) {
                SheetButton("Done", primary = true, onClick = onDone)
            }
        }
    }
}

/** A codec id as its usual name ("eac3" → "E-AC3"); null when unknown. */
fun formatAudioCodecDisplayName(codec: String?): String? {
    // The codec is lowercased and only the part after the last slash is kept, so "audio/eac3"
    // becomes "eac3". Null or blank input returns null.
    val value = codec?.lowercase(Locale.ROOT)?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: return null
    // The checks run in order and the first match wins. A value that matches none is uppercased as
    // it is, so "alac" shows "ALAC".
    return when {
        // E-AC3 has to be checked before AC3, because "eac3" also contains "ac3".
        value.contains("eac3") || value.contains("ec-3") -> "E-AC3"
        value.contains("ac3") || value.contains("ac-3") -> "AC3"
        value.contains("truehd") -> "TrueHD"
        value.contains("dts") -> "DTS"
        // "audio/mp4a-latm" is caught here as AAC before the "mpeg" check, which leaves
        // "audio/mpeg" to show as MP3.
        value.contains("mp4a") || value.contains("aac") -> "AAC"
        value.contains("opus") -> "Opus"
        value.contains("vorbis") -> "Vorbis"
        value.contains("flac") -> "FLAC"
        value.contains("mpeg") || value.contains("mp3") -> "MP3"
        else -> value.uppercase(Locale.ROOT)
    }
}

// ---- the list contents and keys of the panels -------------------------------------------------

/** The subtitle tracks of one language. */
fun subtitleListContent(
    items: List<Subtitle>,
    selectedSubtitle: Subtitle?,
    onSelectSubtitle: (Subtitle) -> Unit,
    onClose: () -> Unit,
    currentLang: String,
    scope: LazyListScope,
): Any {
    // The row builder is made once per call and then invoked with each item's scope and index.
    val row = SubtitleTrackItem(items, selectedSubtitle, onSelectSubtitle, onClose, currentLang)
    // The index is part of the key, so two subtitles sharing an id still get distinct keys.
    scope.items(items.size, key = { subtitleKey(it, items[it]) }) { index -> row(this, index) }
    return Unit
}

/** The episodes drawer's rows. */
fun indexedPanelItems(
    episodes: List<Episode>,
    currentEpisode: Int?,
    onSelectEpisode: (Episode) -> Unit,
    onClose: () -> Unit,
    scope: LazyListScope,
): Any {
    // The episode keys come from episodeKey, which includes the index so they never repeat.
    scope.items(episodes.size, key = { episodeKey(it, episodes[it]) }) { index ->
        val episode = episodes[index]
        // The current episode is matched by episode number alone. A pick applies the episode, then
        // closes the drawer.
        EpisodeRow(episode, episode.episodeNumber == currentEpisode) {
            onSelectEpisode(episode)
            onClose()
        }
    }
    return Unit
}

/** The sources drawer's rows. */
fun sourcePanelItems(
    streams: List<StreamSource>,
    selected: StreamSource?,
    onSelectSource: (StreamSource) -> Unit,
    onClose: () -> Unit,
    scope: LazyListScope,
): Any {
    // The key lambda casts each item back to StreamSource before building its key with
    // streamSourceKey.
    scope.items(
        streams.size,
        key = SourceItemKey({ index, stream -> streamSourceKey(index, stream as StreamSource) }, streams),
        contentType = SourceItemContentType(streams),
    ) { index ->
        val stream = streams[index]
        // The selected row is found by equality with the chosen stream.
        SourceRow(stream, stream == selected, SourceRowOnClick(onSelectSource, stream, onClose))
    }
    return Unit
}

/** The font page of the subtitles sheet; a pick goes back to the page before. */
fun panelListItems(
    subtitleFont: String,
    onUpdateSubtitleFont: (String) -> Unit,
    viewStack: SnapshotStateList<*>,
    scope: LazyListScope,
): Any {
    // The font options are listed in the enum's declaration order, and each one's preferenceValue
    // is its key.
    val options = SubtitleFontOption.entries
    val row = SubtitleFontItem(options, subtitleFont, onUpdateSubtitleFont, viewStack)
    scope.items(options.size, key = { options[it].preferenceValue }) { index -> row(this, index) }
    return Unit
}

/**
 * The index prefix keeps keys distinct when two sources share a URL. The rest falls back from the
 * URL to the info hash to the name.
 */
fun streamSourceKey(index: Int, stream: StreamSource): Any = "${index}_${stream.url ?: stream.infoHash ?: stream.name}"

/**
 * Season, episode and index together make each key, so repeated episode numbers still get distinct
 * keys.
 */
fun episodeKey(index: Int, episode: Episode): Any = "${episode.seasonNumber}_${episode.episodeNumber}_$index"

/**
 * For example, id "en1" at index 2 gives "en1_2".
 */
fun subtitleKey(index: Int, subtitle: Subtitle): Any = "${subtitle.id}_$index"

/**
 * The group and track indexes are joined with the list position to make each key.
 */
private fun audioTrackKey(index: Int, track: AudioTrackInfo): Any = "${track.groupIndex}_${track.trackIndex}_$index"
