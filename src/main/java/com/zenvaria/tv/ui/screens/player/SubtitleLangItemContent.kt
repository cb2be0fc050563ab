/*
 * Renders one language row of the subtitle panel from its index. The row shows the language name
 * and its track count, and is flagged for focus, selection and whether it holds the current
 * subtitle.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.Subtitle

internal class SubtitleLangItemContent(
    private val items: List<Pair<String, List<Pair<Int, Subtitle>>>>,
    private val subtitlePanelFocus: Int,
    private val subtitleLangIndex: Int,
    private val isAiTranslating: Boolean,
    private val isFindingBestMatch: Boolean,
    private val aiTargetLanguageName: String?,
    private val selectedSubtitle: Subtitle?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val langName = items[index].first
        val tracks = items[index].second
        // subtitleLangIndex is one ahead of list positions, so row 0 matches index 1. Focus also
        // requires panel focus 0.
        val isFocused = subtitlePanelFocus == 0 && subtitleLangIndex == (index + 1)
        val isSelected = subtitleLangIndex == (index + 1)
        // While a translation or best-match search runs, a row whose name starts with the target
        // language is treated as holding the selected track. For example, the row "English (US)"
        // matches the target "English".
        val containsSelectedTrack = if (
            (isAiTranslating || isFindingBestMatch) &&
            !aiTargetLanguageName.isNullOrBlank() &&
            langName.startsWith(aiTargetLanguageName, ignoreCase = true)
        ) {
            true
        } else if (selectedSubtitle == null || tracks.isEmpty()) {
            false
        } else {
            // Each track is checked with isSameSubtitleTrack until the first hit.
            var matched = false
            for (pair in tracks) {
                val subtitle = pair.second
                if (isSameSubtitleTrack(selectedSubtitle, subtitle.id)) {
                    matched = true
                    break
                }
            }
            matched
        }
        LangPanelItem(langName, tracks.size, isFocused, isSelected, containsSelectedTrack)
    }
}
