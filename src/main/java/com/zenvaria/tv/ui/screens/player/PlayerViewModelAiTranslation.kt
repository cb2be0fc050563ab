package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Translates the subtitle shown (or the last one translated from) into the preferred subtitle
 * language with the AI model and turns the translated copy on; a subtitle that fails is not
 * offered again.
 */
fun PlayerViewModel.activateAiTranslation() {
    val source = aiSourceSubtitle ?: _uiState.value.selectedSubtitle ?: return
    if (source.id in untranslatableSourceIds || _uiState.value.isAiTranslating) return
    val target = normalizeLanguage(preferredSubtitleLanguage ?: Locale.getDefault().language)
    val targetName = Locale(target).getDisplayLanguage(Locale.getDefault()).ifBlank { target }
    _uiState.value = _uiState.value.copy(
        isAiAvailable = translationManager.isAvailable, isAiTranslating = true, aiTargetLanguageName = targetName
    )
    viewModelScope.launch {
        val cues = SubtitleSyncMatcher.loadRaw(url = source.url, languageHint = source.lang)?.let(SubtitleSyncMatcher::parse).orEmpty()
        val result = if (cues.isEmpty()) null else translationManager.translate(cues.map { it.text }, target)
        val translated = if (result?.success == true && result.lines.size == cues.size) {
            val srt = SubtitleSyncMatcher.toSrt(cues.mapIndexed { i, cue -> cue.copy(text = result.lines[i]) })
            localizeSubtitle(
                source.copy(id = "${source.id}#ai-$target", lang = target, label = "${source.label ?: source.lang} → $targetName"),
                srt
            )
        } else {
            null
        }
        if (translated != null) {
            aiSourceSubtitle = source
            translationManager.setEnabled(true)
            applySelectedSubtitle(translated)
        } else {
            playbackDiag("aiTranslation failed for ${source.id}: ${result?.errorMessage ?: "no cues"}")
            untranslatableSourceIds += source.id
        }
        _uiState.value = _uiState.value.copy(isAiTranslating = false)
    }
}
