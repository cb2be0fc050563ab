/*
 * Picks a subtitle in the preferred language whose cue timing best fits the cues the player has
 * already shown, and turns on a retimed copy of it. runFindBestMatch gathers loadable candidates,
 * wraps the buffered player cues as a single reference and passes both to
 * scoreCandidatesWithOffsets. That function ranks candidates by retimeQuality, so the first result
 * is the pick. Progress and outcome reach the UI only through isFindingBestMatch and
 * subtitleMatchToast in _uiState.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimeResult
import com.zenvaria.tv.ui.screens.player.subtitles.RETIMED_SUBTITLE_ID_SUFFIX
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** How good a retime is: coverage of both timelines, tightness and group cost, higher is better. */
internal fun retimeQuality(result: AutoSyncTimelineRetimeResult): Double =
    result.targetCoverage * 0.6 + result.referenceCoverage * 0.2 +
        (1.0 - (result.medianGroupResidualMs.toDouble() / 500.0).coerceIn(0.0, 1.0)) * 0.2 -
        result.averageGroupCost * 0.1

/**
 * Scores [candidates] (a subtitle and its cues) against [references]: for each cue signature the
 * best confident, well-placed retime. Without [exhaustiveReferenceSearch] only the first few
 * references are tried; with [authoredRetimeOnly] retimed copies are not retimed again.
 */
internal suspend fun PlayerViewModel.scoreCandidatesWithOffsets(
    candidates: List<Pair<Subtitle, List<SubtitleSyncMatcher.TimedCue>>>,
    references: List<PlayerViewModel.IndexedReference>,
    exhaustiveReferenceSearch: Boolean,
    authoredRetimeOnly: Boolean,
): List<PlayerViewModel.ScoredCandidate> = coroutineScope {
    // Empty cue lists are dropped, retimed copies are dropped only when authoredRetimeOnly is set,
    // and the first entry of each id is kept.
    val distinct = candidates
        .filter { !authoredRetimeOnly || !it.first.id.endsWith(RETIMED_SUBTITLE_ID_SUFFIX) }
        .filter { it.second.isNotEmpty() }
        .distinctBy { it.first.id }
    // Candidates with the same cue count and the same first eight start/end pairs share one
    // signature, so they also share one entry in best.
    val signatureOf: (List<SubtitleSyncMatcher.TimedCue>) -> Pair<*, *> = { cues ->
        Pair(cues.size, cues.take(8).map { it.startMs to it.endMs })
    }
    val refs = if (exhaustiveReferenceSearch) references else references.take(QUICK_REFERENCE_COUNT)
    val best = HashMap<Pair<*, *>, Pair<PlayerViewModel.IndexedReference, AutoSyncTimelineRetimeResult>>()
    // best is read back by signature after this call, so only signatures it leaves an entry for
    // produce a candidate.
    scoreSubtitleMatches(this, distinct, refs, best, signatureOf)
    // Sorting by descending quality puts the strongest retime first. For example, coverages 0.9
    // and 0.8, a 250 ms median residual and a cost of 0.5 give 0.54 + 0.16 + 0.10 − 0.05 = 0.75.
    distinct.mapNotNull { (sub, cues) ->
        val (ref, result) = best[signatureOf(cues)] ?: return@mapNotNull null
        PlayerViewModel.ScoredCandidate(sub, ref, result, retimeQuality(result))
    }.sortedByDescending { it.quality }
}

private const val QUICK_REFERENCE_COUNT = 3

/**
 * Finds the subtitle of the preferred language that best matches what the player showed (the
 * buffered reference cues) and turns on a copy of it retimed onto that timeline.
 */
fun PlayerViewModel.runFindBestMatch() {
    // Cancelling the earlier search keeps two jobs from writing the state and toast at once.
    findBestMatchJob?.cancel()
    val language = normalizeLanguage(preferredSubtitleLanguage ?: Locale.getDefault().language)
    val languageName = Locale(language).getDisplayLanguage(Locale.getDefault()).ifBlank { language }
    _uiState.value = _uiState.value.copy(isFindingBestMatch = true, matchLanguageName = languageName, subtitleMatchToast = null)
    findBestMatchJob = viewModelScope.launch {
        // The attempt is recorded before any result exists, so it counts even when nothing gets
        // picked.
        autoMatchAttempted = true
        val referenceCues = bufferedReferenceCuesProvider?.invoke().orEmpty()
        // Embedded tracks, tracks without a URL, other languages and copies that are already
        // retimed are never candidates.
        val candidates = _uiState.value.subtitles.filter {
            !it.isEmbedded && it.url.isNotBlank() && normalizeLanguage(it.lang) == language &&
                !it.id.endsWith(RETIMED_SUBTITLE_ID_SUFFIX)
        }
        var picked: Subtitle? = null
        if (referenceCues.isNotEmpty() && candidates.isNotEmpty()) {
            // Subtitles whose raw text cannot be loaded drop out silently.
            val loaded = candidates.mapNotNull { sub ->
                SubtitleSyncMatcher.loadRaw(url = sub.url, languageHint = sub.lang)?.let { sub to SubtitleSyncMatcher.parse(it) }
            }
            // maxOf throws on an empty list, and the isNotEmpty check above keeps referenceCues
            // from being empty here.
            val reference = PlayerViewModel.IndexedReference(label = "player", cues = referenceCues, estimatedEndStartsMs = referenceCues.maxOf { it.startMs })
            val best = scoreCandidatesWithOffsets(loaded, listOf(reference), exhaustiveReferenceSearch = true, authoredRetimeOnly = true).firstOrNull()
            if (best != null) {
                // The suffix lets isRetimedCopyOf recognise this copy as a retime of the original
                // id.
                picked = localizeSubtitle(
                    best.sub.copy(id = best.sub.id + RETIMED_SUBTITLE_ID_SUFFIX),
                    SubtitleSyncMatcher.toSrt(best.result.cues)
                )
                playbackDiag("findBestMatch picked ${best.sub.id} offset=${best.result.alignmentInterceptMs.toLong()}ms")
            }
        }
        if (picked != null) {
            // The pick is marked as a manual selection before it is applied.
            hasManualSubtitleSelection = true
            applySelectedSubtitle(picked)
        }
        // When nothing is picked the toast stays cleared, and only the busy flag changes.
        _uiState.value = _uiState.value.copy(
            isFindingBestMatch = false,
            subtitleMatchToast = if (picked != null) picked.label ?: languageName else null
        )
        if (picked != null) dismissMatchToastAfterDelay(false, this@runFindBestMatch)
    }
}

/** Hides the "match" toast. */
fun PlayerViewModel.dismissMatchToast() {
    _uiState.value = _uiState.value.copy(subtitleMatchToast = null)
}
