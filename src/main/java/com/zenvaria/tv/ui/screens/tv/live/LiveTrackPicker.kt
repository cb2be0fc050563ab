/*
 * Turns the player's current Tracks into audio and subtitle option lists, applies a chosen option
 * back to the ExoPlayer as a track selection override, and shows both lists in a dialog. An option
 * key is "groupIndex:trackIndex" into Tracks.groups: options builds it and applyChoice reads it
 * back. A key therefore only fits the tracks it was built from, and applyChoice checks it against
 * currentTracks before using it. Subtitles also have the "off" key, which disables the text track
 * type instead of naming a track.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import com.zenvaria.tv.R
import java.util.Locale

/** One audio or subtitle track of the playing channel; [key] names it within the channel's tracks. */
data class LiveTrackOption(val key: String, val label: String, val selected: Boolean)

/** What subtitles do on a channel with no saved choice. */
enum class LiveSubtitleDefault { OFF, ON }

/** Key of the subtitle option that turns subtitles off. */
const val LIVE_SUBTITLES_OFF = "off"

/**
 * The format's label and the display name of its language are joined with " · ", and a name equal
 * to the label is dropped. A blank display name falls back to the raw tag, and when there is
 * neither, the fallback is used.
 */
private fun Format.trackLabel(fallback: String): String =
    listOfNotNull(label, language?.let { Locale.forLanguageTag(it).displayLanguage.ifBlank { it } })
        .distinct().joinToString(" · ").ifBlank { fallback }

/**
 * Unsupported tracks are skipped but keep their index in the key, so a key always points at the
 * track's real position in its group. The fallback label is the option's 1-based place in the list
 * being built, counted across groups.
 */
private fun Tracks.options(type: Int): List<LiveTrackOption> = buildList {
    groups.forEachIndexed { groupIndex, group ->
        if (group.type != type) return@forEachIndexed
        for (track in 0 until group.length) {
            if (!group.isTrackSupported(track)) continue
            add(LiveTrackOption("$groupIndex:$track", group.getTrackFormat(track).trackLabel("${size + 1}"), group.isTrackSelected(track)))
        }
    }
}

/** The audio tracks of the stream. */
fun Tracks.liveAudioOptions(): List<LiveTrackOption> = options(C.TRACK_TYPE_AUDIO)

/** "Off" (labelled [offLabel]) and the subtitle tracks of the stream. */
fun Tracks.liveSubtitleOptions(offLabel: String): List<LiveTrackOption> {
    val tracks = options(C.TRACK_TYPE_TEXT)
    // "Off" is marked selected only when no subtitle track is selected. Because it always comes
    // first, this list always has at least one row.
    return listOf(LiveTrackOption(LIVE_SUBTITLES_OFF, offLabel, tracks.none { it.selected })) + tracks
}

private fun ExoPlayer.applyChoice(type: Int, key: String) {
    // The key must split into exactly two integers. "off", "1:x" and "1:2:3" all give the wrong
    // count, so nothing is applied.
    val (groupIndex, track) = key.split(':').mapNotNull { it.toIntOrNull() }.takeIf { it.size == 2 } ?: return
    // The group must still exist, be of the requested type and hold the track index; otherwise the
    // player is left unchanged.
    val group = currentTracks.groups.getOrNull(groupIndex)?.takeIf { it.type == type && track < it.length } ?: return
    // The type is re-enabled first, so picking a subtitle after "off" shows it again.
    // setOverrideForType replaces any earlier override of that type.
    trackSelectionParameters = trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(type, false)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, track))
        .build()
}

fun ExoPlayer.applyLiveAudioChoice(key: String) = applyChoice(C.TRACK_TYPE_AUDIO, key)

fun ExoPlayer.applyLiveSubtitleChoice(key: String) {
    if (key == LIVE_SUBTITLES_OFF) {
        // Clearing the text overrides as well as disabling the type means a later reset or pick
        // starts without a stale track override.
        trackSelectionParameters = trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
    } else {
        applyChoice(C.TRACK_TYPE_TEXT, key)
    }
}

/** Back to the default subtitle mode (a channel without a saved choice). */
fun ExoPlayer.resetLiveSubtitleChoice(default: LiveSubtitleDefault) {
    // Clearing overrides hands the choice back to the player's own selection; the default decides
    // only whether the text type stays enabled.
    trackSelectionParameters = trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, default == LiveSubtitleDefault.OFF)
        .build()
}

/** Back to the preferred audio language (a channel without a saved choice). */
fun ExoPlayer.resetLiveAudioChoice(language: String) {
    // A blank language becomes null, which removes the preferred language instead of asking for an
    // empty one.
    trackSelectionParameters = trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        .setPreferredAudioLanguage(language.ifBlank { null })
        .build()
}

/** List key of a track option. */
fun trackKeyOf(index: Int, option: LiveTrackOption): Any = "$index:${option.key}"

/**
 * The audio and subtitle tracks of the playing channel; a pick is applied and handed to [onAudio]
 * or [onSubtitle], which keep it for the channel.
 */
@Composable
fun LiveTrackPicker(tracks: Tracks, onAudio: (String) -> Unit, onSubtitle: (String) -> Unit, onDismiss: () -> Unit) {
    // Both lists are rebuilt from the tracks passed in on every composition, so the check marks
    // follow the current selection.
    val audio = tracks.liveAudioOptions()
    val subtitles = tracks.liveSubtitleOptions(stringResource(R.string.live_subtitles_off))
    // The requester goes on the first audio row, or on the first subtitle row when there is no
    // audio. The "off" row always exists, so some row always carries it.
    val first = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.width(360.dp).background(LiveColors.panelRaised, RoundedCornerShape(12.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(stringResource(R.string.live_tracks_audio), style = LiveType.catLabel.copy(color = LiveColors.fgDim))
            if (audio.isEmpty()) Text(stringResource(R.string.live_tracks_none), style = LiveType.bodySynopsis.copy(color = LiveColors.fgMute))
            audio.forEachIndexed { index, option ->
                TrackRow(option, if (index == 0) Modifier.focusRequester(first) else Modifier) { onAudio(option.key) }
            }
            Text(stringResource(R.string.live_tracks_subtitles), style = LiveType.catLabel.copy(color = LiveColors.fgDim))
            subtitles.forEachIndexed { index, option ->
                TrackRow(option, if (audio.isEmpty() && index == 0) Modifier.focusRequester(first) else Modifier) { onSubtitle(option.key) }
            }
        }
    }
    // requestFocus throws when no node is attached to the requester; runCatching keeps that from
    // failing the dialog.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
}

@Composable
private fun TrackRow(option: LiveTrackOption, modifier: Modifier, onClick: () -> Unit) {
    // Each row keeps its own focus flag, which switches it to dark text on a white background.
    var focused by remember { mutableStateOf(false) }
    // A check mark or three spaces comes before the label, so selected and unselected labels start
    // at about the same place.
    Text(
        (if (option.selected) "✓ " else "   ") + option.label,
        style = LiveType.catLabel.copy(color = if (focused) Color.Black else LiveColors.fg),
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.hasFocus }
            .background(if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
