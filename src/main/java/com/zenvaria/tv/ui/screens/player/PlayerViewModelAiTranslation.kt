package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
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
    val targetName = aiTargetName(target)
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

private fun aiTargetName(target: String) = Locale(target).getDisplayLanguage(Locale.getDefault()).ifBlank { target }

/**
 * With AI subtitles on in [settings], the model picked with the key typed translates, and the
 * preferred subtitle language is offered as its target when the model has a key.
 */
internal fun PlayerViewModel.loadAiTranslationSettings(settings: Preferences) {
    if (settings[booleanPreferencesKey("subtitle_ai_enabled")] != true) return
    val model = SubtitleAiModel.entries.firstOrNull { it.name == settings[stringPreferencesKey("subtitle_ai_model")] } ?: SubtitleAiModel.GROQ_LLAMA_70B
    translationManager = SubtitleTranslationManager(model, settings[stringPreferencesKey("subtitle_ai_api_key")].orEmpty())
    aiAutoSelect = settings[booleanPreferencesKey("subtitle_ai_auto_select")] == true
    _uiState.value = _uiState.value.copy(
        isAiAvailable = translationManager.isAvailable,
        aiTargetLanguageName = aiTargetName(normalizeLanguage(preferredSubtitleLanguage ?: Locale.getDefault().language))
    )
}

/**
 * "Pick AI subtitles automatically": once the subtitles are loaded and none is in the preferred
 * language, one (English first) is translated into it and turned on.
 */
internal fun PlayerViewModel.pickAiSubtitleAutomatically() {
    if (!aiAutoSelect || !_uiState.value.isAiAvailable || _uiState.value.isLoadingSubtitles) return
    val target = normalizeLanguage(preferredSubtitleLanguage ?: Locale.getDefault().language)
    if (_uiState.value.subtitles.any { normalizeLanguage(it.lang) == target }) return
    val sources = _uiState.value.subtitles.filter { it.url.isNotBlank() }
    aiSourceSubtitle = sources.firstOrNull { normalizeLanguage(it.lang) == "en" } ?: sources.firstOrNull() ?: return
    activateAiTranslation()
}
