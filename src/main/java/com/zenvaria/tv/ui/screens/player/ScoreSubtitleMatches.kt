/*
 * Tries to retime every distinct subtitle against every reference timeline and keeps, per cue
 * signature, the best confident fit in bestBySignature. Each pair is normalized, retimed by
 * AutoSyncTimelineRetimer.retime, checked by RetimeConsistency and then compared with the entry
 * already stored for its signature. bestBySignature is mutated in place and is the only output, so
 * callers read it after this returns. A retime failure other than cancellation counts as no
 * result, while cancellation of scope stops the whole loop.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimeResult
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimer
import com.zenvaria.tv.ui.screens.player.subtitles.RetimeConsistency
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import com.zenvaria.tv.ui.screens.player.subtitles.preferTighterFitOnDisagreement

import java.util.HashMap
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun PlayerViewModel.scoreSubtitleMatches(
    scope: CoroutineScope,
    distinct: List<Pair<Subtitle, List<SubtitleSyncMatcher.TimedCue>>>,
    references: List<PlayerViewModel.IndexedReference>,
    bestBySignature: HashMap<Pair<*, *>, Pair<PlayerViewModel.IndexedReference, AutoSyncTimelineRetimeResult>>,
    signatureOf: (List<SubtitleSyncMatcher.TimedCue>) -> Pair<*, *>,
) {
    // Captured once so the retimer's checkCancelled callback throws as soon as scope is cancelled.
    val context = scope.coroutineContext
    for (r in distinct) {
        val sub = r.first
        val rawCues = r.second
        for (ref in references) {
            // Recomputed for each reference, and targetCues also feeds the aggressiveFit ratio and
            // the consistency pairs.
            val targetCues = AutoSyncTimelineRetimer.normalizeExternalTimeline(rawCues)
            val outcome = runCatching {
                // aggressiveFit holds when the reference has at least 1.5 times as many cues as
                // the target: 600 reference and 400 target cues give 1200 >= 1200, true; 500 and
                // 400 give 1000 >= 1200, false.
                AutoSyncTimelineRetimer.retime(
                    cues = ref.cues,
                    targetCues = targetCues,
                    maxShiftMs = 1.0,
                    manualOffsetMs = 0.0,
                    autoFit = true,
                    aggressiveFit = (ref.cues.size.toLong() shl 1) >= targetCues.size * 3L,
                    estimatedEndStartsMs = ref.estimatedEndStartsMs,
                    checkCancelled = { context.ensureActive() },
                )
            }
            // Cancellation must propagate; any other retime failure counts as no result.
            outcome.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            // Null when retime threw, so that pair is only logged.
            val result = outcome.getOrNull()
            PlayerUiLog.d(PlayerUiLog.Verbose) {
                "retime-try provider=${sub.label.orEmpty()} ref=${ref.label} " + (result?.let { preview ->
                    "confident=${preview.confident} " +
                        "source=${preview.alignmentSource} aScale=${"%.6f".format(
                            preview.alignmentScale
                        )} aOffset=${preview.alignmentInterceptMs} " +
                        "targetCov=${"%.2f".format(preview.targetCoverage)} refCov=${"%.2f".format(
                            preview.referenceCoverage
                        )} " +
                        "groupCost=${"%.2f".format(preview.averageGroupCost)} medGroupRatio=${"%.2f".format(
                            preview.simpleGroupRatio
                        )} " +
                        "quality=${"%.3f".format(retimeQuality(preview))}"
                } ?: "")
            }
            // Unconfident or failed results never reach bestBySignature.
            if (result?.confident == true) {
                val placement = RetimeConsistency.check(RetimeConsistency.pairs(result, ref.cues, targetCues))
                PlayerUiLog.d(PlayerUiLog.Verbose) {
                    "retime-gate provider=${sub.label.orEmpty()} ref=${ref.label} " +
                        "profile=${RetimeConsistency.placementProfile(result)}"
                }
                // A confident result whose placement does not fit is dropped before any signature
                // lookup.
                if (!placement.fits) {
                    PlayerUiLog.i { "retime-reject provider=${sub.label.orEmpty()} ref=${ref.label} window-medians=${placement.windowMedians} spread=${placement.spreadMs}" }
                    continue
                }
                // Subtitles whose raw cues give an equal signature compete for one shared entry.
                val signature = signatureOf(rawCues)
                val current = bestBySignature[signature]
                // preferred stays null when nothing is stored yet or when the preference call
                // returns null.
                val preferred = current?.let {
                    preferTighterFitOnDisagreement(refined = result, existing = it.second)
                }
                if (preferred != null && current != null) {
                    PlayerUiLog.d(PlayerUiLog.Verbose) {
                        "retime-fit provider=${sub.label.orEmpty()} ref=${ref.label} fit=${result.medianGroupResidualMs}ms vs ${current.first.label}=${current.second.medianGroupResidualMs}ms winner=${if (preferred) ref.label else current.first.label}"
                    }
                }
                // An explicit preference decides. Otherwise the new result must score strictly
                // higher in retimeQuality, so on a tie the earlier stored reference is kept.
                val shouldReplace = current == null || (
                    preferred ?: (retimeQuality(result) > retimeQuality(current.second))
                )
                if (shouldReplace) {
                    bestBySignature[signature] = Pair(ref, result)
                }
            }
        }
    }
}
