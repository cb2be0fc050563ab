/*
 * Scores one candidate in a single-entry list through scoreCandidatesWithOffsets, using
 * non-exhaustive reference search and authored retiming only.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher

private suspend fun PlayerViewModel.scoreAuthoredCandidates(
    candidate: PlayerViewModel.ScoredCandidate,
    referenceCues: List<SubtitleSyncMatcher.TimedCue>,
    reference: PlayerViewModel.IndexedReference,
): List<PlayerViewModel.ScoredCandidate> {
    val sub = candidate.sub
    // The subtitle is paired with referenceCues, and only reference.refs is taken from the
    // reference.
    return this.scoreCandidatesWithOffsets(
        candidates = listOf(Pair(sub, referenceCues)),
        references = reference.refs,
        exhaustiveReferenceSearch = false,
        authoredRetimeOnly = true,
    )
}
