/*
 * Waits out the autoplay window, then picks a stream unless the shared flag shows one was already
 * chosen. If home server streams are expected but none have arrived, it first waits out the rest
 * of their budget and re-sorts a list merged with the streams in UI state.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay

internal suspend fun PlayerViewModel.autoplayDeferred(
    autoplayWindowMs: Long,
    autoplaySelected: Ref.BooleanRef,
    lastMergedStreams: Ref.ObjectRef<List<StreamSource>>,
    hasHomeServerConnections: Boolean,
    homeServerAutoplayWaitMs: Long,
    collectionStartMs: Long,
    preferredLanguage: String,
    mergedStreams: List<StreamSource>
) {
    delay(autoplayWindowMs)
    if (autoplaySelected.element) return
    // Falls back to the list passed in when no later merge has been recorded.
    val streams = lastMergedStreams.element.ifEmpty { mergedStreams }
    var candidateStreams = streams
    // Only when home server streams are expected but missing: wait for them, then re-merge and re-sort.
    if (hasHomeServerConnections && candidateStreams.none { it.addonId == "home_server" }) {
        // The budget counts from collection start: an 8000 ms wait with 5000 ms elapsed sleeps
        // 3000 ms, and once the budget is spent there is no wait.
        val remaining = homeServerAutoplayWaitMs - (System.currentTimeMillis() - collectionStartMs)
        if (remaining > 0) delay(remaining)
        val merged = (_uiState.value.streams + candidateStreams)
            .distinctBy { providerScopedStreamIdentity(it) }
        candidateStreams = sortStreamsByQualityAndSize(merged, preferredLanguage)
    }
    // Nothing is selected and the flag stays false when no stream meets the minimum quality and
    // limits.
    if (eligiblePlayerAutoplayStreams(candidateStreams, autoPlayMinimumQuality, autoPlayLimits).isNotEmpty()) {
        autoplaySelected.element = true
        playbackDiag(
            "autoplayDeferred streams=${candidateStreams.size} top=${candidateStreams.take(5).joinToString(" | ") { streamDiag(it) }}"
        )
        autoplaySelectBest(candidateStreams, preferredLanguage)
    }
}
