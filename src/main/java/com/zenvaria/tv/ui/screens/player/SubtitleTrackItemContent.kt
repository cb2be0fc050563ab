/*
 * Renders one subtitle-track row. The title is built from the full language name, an optional
 * embedded label, a match percentage and an auto-sync note. A second line lists the source or
 * provider and a forced flag. Selection, focus and a health key come from the stored panel state
 * and go to TrackMenuItem, whose click handler does nothing here.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync

internal class SubtitleTrackItemContent(
    private val items: List<Pair<Int, Subtitle>>,
    private val streamSource: String?,
    private val autoSync: SubtitleAutoSync?,
    private val selectedSubtitle: Subtitle?,
    private val headerCount: Int,
    private val isAiTranslating: Boolean,
    private val isLiveAudioTranslating: Boolean,
    private val subtitlePanelFocus: Int,
    private val subtitleTrackIndex: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pair = items[index]
        val subtitleOption = pair.second
        val matchScore = subtitleMatchScore(streamSource, subtitleOption)
        val languageName = getFullLanguageName(subtitleOption.lang)
        val appliedSync = autoSync
        // The sync result is applied only to the row of the selected subtitle; every other row
        // passes null.
        val appliedSyncForSubtitle = appliedSync.takeIf { isSameSubtitleTrack(selectedSubtitle, subtitleOption.id) }
        val isRetimedCopy = isRetimedCopyOf(selectedSubtitle, subtitleOption.id)
        val autoSyncLabel = autoSyncNote(appliedSyncForSubtitle, isRetimedCopy)
        // Only embedded tracks keep their label, and only when it differs from the language name,
        // giving for example "English — SDH".
        val fullName = subtitleOption.label?.takeIf {
            subtitleOption.isEmbedded && !it.isBlank() && !it.equals(languageName, ignoreCase = true)
        }?.let { languageName + " — " + it } ?: languageName
        // A percentage is added only for non-embedded tracks with a positive score, for example
        // "English (87%)".
        val titlePrimary = (if (!subtitleOption.isEmbedded && matchScore > 0) {
            "$fullName ($matchScore%)"
        } else {
            fullName
        }) + autoSyncLabel
        // This list always holds the built-in string, so it needs no null fallback. The other
        // branch can end up empty and becomes null.
        val titleSecondary = if (subtitleOption.isEmbedded && subtitleOption.url.isNullOrBlank()) {
            buildList {
                add(stringResource(R.string.settings_source_builtin))
                if (subtitleOption.isForced) {
                    add(stringResource(R.string.settings_value_forced))
                }
            }.joinToString(" · ")
        } else {
            buildList {
                subtitleOption.provider?.takeIf { it.isNotBlank() }?.let { add(it) }
                if (subtitleOption.isForced) {
                    add(stringResource(R.string.settings_value_forced))
                }
            }.joinToString(" · ").ifBlank {
                null
            }
        }
        // Selection is hidden while an AI or live audio translation runs. Focus needs panel 1, and
        // the index is offset by headerCount.
        TrackMenuItem(
            title = titlePrimary,
            subtitle = titleSecondary,
            isSelected = !isAiTranslating && !isLiveAudioTranslating &&
                isSameSubtitleTrack(selectedSubtitle, subtitleOption.id),
            isFocused = subtitlePanelFocus == 1 && subtitleTrackIndex == (index + headerCount),
            onClick = {},
            // Built-in tracks without a URL carry no health description
            healthDescription = if (subtitleOption.isEmbedded && subtitleOption.url.isNullOrBlank()) {
                null
            } else run {
                val healthId = subtitleOption.id
                // Text matched by BRACKET_REGEX is removed from the id. If nothing is left, the
                // raw id is used, and a blank id gives null.
                val bracketed = PlayerScreenRegexes.BRACKET_REGEX.replace(healthId, "")
                val healthKey = bracketed.ifBlank { subtitleOption.id }
                healthKey.takeIf { it.isNotBlank() }
            },
        )
    }
}
