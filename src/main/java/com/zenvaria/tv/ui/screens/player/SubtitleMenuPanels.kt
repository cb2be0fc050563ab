/*
 * Small helpers and Compose views for the player's subtitle and audio menu. The helpers tell
 * whether a selection is a copy of a track, build the " · synced" note, score a subtitle label
 * against the stream name and name audio codecs. PlayerSubtitleMenu lays out a left column (audio
 * tracks, or "Off" plus languages) and, for the chosen language, a right column of tracks. Focus
 * is read from panelFocus (0 left, 1 right), langIndex and trackIndex. Every row's onClick is
 * empty, so the menu only reflects indexes supplied by the caller.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.RETIMED_SUBTITLE_ID_SUFFIX
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import com.zenvaria.tv.ui.screens.player.tv.PanelOptionRow

/**
 * This is a pattern for a square-bracketed run of text, such as "[SDH]".
 */
object PlayerScreenRegexes {
    val BRACKET_REGEX = Regex("\\[[^]]*]")
}

/** [selected] is the subtitle [id] names, or a copy made of it (retimed or translated). */
fun isSameSubtitleTrack(selected: Subtitle?, id: String): Boolean = selected != null && (selected.id == id || selected.id.startsWith("$id#"))

/**
 * Only the exact id plus RETIMED_SUBTITLE_ID_SUFFIX matches, whereas isSameSubtitleTrack accepts
 * any copy whose id follows a "#".
 */
fun isRetimedCopyOf(selected: Subtitle?, id: String): Boolean = selected?.id == id + RETIMED_SUBTITLE_ID_SUFFIX

/**
 * The leading separator lets the note be appended directly to a row's existing text.
 */
fun autoSyncNote(sync: SubtitleAutoSync?, isRetimedCopy: Boolean): String = if (sync != null || isRetimedCopy) " · synced" else ""

/** How much of the subtitle's label (in words) the playing stream's name holds, in percent. */
fun subtitleMatchScore(streamSource: String?, subtitle: Subtitle): Int {
    // Text is lowercased and split on anything that isn't a–z or 0–9, and one-character pieces are
    // dropped. For example, the label "Movie.2020.1080p.WEB" shares 3 of its 4 words with "Movie
    // 2020 1080p BluRay", giving 75. An empty label returns 0 instead of dividing by zero.
    fun words(text: String?) = text.orEmpty().lowercase().split(Regex("[^a-z0-9]+")).filter { it.length > 1 }.toSet()
    val label = words(subtitle.label)
    return if (label.isEmpty()) 0 else words(streamSource).intersect(label).size * 100 / label.size
}

/** The codec's common name, unless [name] already says it. */
fun detectAudioCodecLabel(codec: String?, name: String): String? {
    // The MIME type is lowercased first, and unknown or null codecs give null.
    val label = when (codec?.lowercase()) {
        "audio/mp4a-latm" -> "AAC"
        "audio/ac3" -> "DD"
        "audio/eac3", "audio/eac3-joc" -> "DD+"
        "audio/true-hd" -> "TrueHD"
        "audio/vnd.dts", "audio/vnd.dts.hd" -> "DTS"
        "audio/opus" -> "Opus"
        else -> null
    }
    // For example, "audio/eac3" with the name "English DD+ 5.1" returns null because "DD+" is
    // already there.
    return label?.takeUnless { name.contains(it, ignoreCase = true) }
}

/**
 * A null subtitle becomes an empty string, and PanelOptionRow takes focus before selection.
 */
@Composable
fun TrackMenuItem(title: String, subtitle: String?, isSelected: Boolean, isFocused: Boolean, onClick: () -> Unit, healthDescription: String? = null) =
    PanelOptionRow(title, subtitle.orEmpty(), isFocused, isSelected, onClick)

/**
 * A language row counts as highlighted when it is either focused or selected, and containsSelected
 * fills the selected slot.
 */
@Composable
fun LangPanelItem(name: String, count: Int, isFocused: Boolean, isSelected: Boolean, containsSelected: Boolean) =
    PanelOptionRow(name, "$count", isFocused || isSelected, containsSelected, {})

/**
 * The TV subtitle menu the remote's key handler ([PlayerKeyHandler]) drives: the languages ("Off"
 * first) beside the tracks of the one chosen, the best-match and AI rows above them, or (tab 1) the
 * audio tracks.
 */
@Composable
fun PlayerSubtitleMenu(
    uiState: PlayerUiState,
    groups: List<Pair<String, List<Pair<Int, Subtitle>>>>,
    audioTracks: List<AudioTrackInfo>,
    selectedAudioIndex: Int,
    tab: Int,
    menuIndex: Int,
    panelFocus: Int,
    langIndex: Int,
    trackIndex: Int,
) = Row(Modifier.fillMaxSize().background(Color(0xF0141414)).padding(24.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
    // Tab 1 shows audio tracks, and every other tab shows the language list.
    if (tab == 1) LazyColumn(Modifier.weight(1f)) {
        items(audioTracks.size) { SubtitleAudioItemContent(audioTracks, selectedAudioIndex, menuIndex, {})(this, it) }
    } else LazyColumn(Modifier.weight(1f)) {
        // "Off" is langIndex 0 on panel 0, and it is marked when no subtitle is selected.
        item { TrackMenuItem(stringResource(R.string.off), null, uiState.selectedSubtitle == null, panelFocus == 0 && langIndex == 0, {}) }
        items(groups.size) {
            SubtitleLangItemContent(
                groups, panelFocus, langIndex, uiState.isAiTranslating, uiState.isFindingBestMatch, uiState.aiTargetLanguageName, uiState.selectedSubtitle
            )(this, it)
        }
    }
    // The offset of 1 skips "Off", so langIndex 0 or an out-of-range index shows no track column.
    val group = groups.getOrNull(langIndex - 1)?.takeIf { tab == 0 }
    // A null group makes the comparison false, so the header is hidden.
    val hasMatch = !uiState.matchLanguageName.isNullOrBlank() && group?.first.equals(uiState.matchLanguageName, ignoreCase = true)
    val hasAi = uiState.isAiAvailable && !uiState.aiTargetLanguageName.isNullOrBlank() && group?.first.equals(uiState.aiTargetLanguageName, ignoreCase = true)
    // The header rows come before the tracks. With both headers, match is trackIndex 0 and AI is
    // 1; with AI alone, AI is 0.
    val headers = (if (hasMatch) 1 else 0) + (if (hasAi) 1 else 0)
    if (group != null) LazyColumn(Modifier.weight(1f)) {
        if (hasMatch) item {
            TrackMenuItem(if (uiState.isFindingBestMatch) "Finding best match…" else "Find best match", uiState.matchLanguageName, false, panelFocus == 1 && trackIndex == 0, {})
        }
        if (hasAi) item {
            TrackMenuItem(if (uiState.isAiTranslating) "Translating…" else "${uiState.aiTargetLanguageName} (AI)", null, false, panelFocus == 1 && trackIndex == headers - 1, {})
        }
        items(group.second.size) {
            // The stream's filename is preferred over its title. headers is passed so that track
            // focus indexes start after the header rows.
            SubtitleTrackItemContent(
                group.second, uiState.selectedStream?.behaviorHints?.filename ?: uiState.selectedStream?.title, null, uiState.selectedSubtitle,
                headers, uiState.isAiTranslating, uiState.isLiveAudioTranslating, panelFocus, trackIndex
            )(this, it)
        }
    }
}
