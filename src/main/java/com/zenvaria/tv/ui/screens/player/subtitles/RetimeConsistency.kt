package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue
import kotlin.math.abs
import kotlin.math.roundToLong

/** Whether a retime places the subtitle evenly: the same residual offset early and late in the title. */
object RetimeConsistency {
    private const val WINDOWS = 4
    private const val MAX_SPREAD_MS = 750L

    /** The windows' median offsets (reference minus retimed start), their spread and whether it stays small. */
    class Placement(val fits: Boolean, val windowMedians: List<Long>, val spreadMs: Long)

    /** The reference cue and the retimed target cue of each match of [result]. */
    fun pairs(result: AutoSyncTimelineRetimeResult, refCues: List<TimedCue>, targetCues: List<TimedCue>): List<Pair<TimedCue, TimedCue>> {
        val reference = refCues.sortedBy { it.startMs }
        return result.matches.mapNotNull { (ti, ri) ->
            val ref = reference.getOrNull(ri) ?: return@mapNotNull null
            val retimed = result.cues.getOrNull(ti) ?: targetCues.getOrNull(ti) ?: return@mapNotNull null
            ref to retimed
        }
    }

    fun check(pairs: List<Pair<TimedCue, TimedCue>>): Placement {
        if (pairs.isEmpty()) return Placement(false, emptyList(), Long.MAX_VALUE)
        val sorted = pairs.sortedBy { it.first.startMs }
        val size = (sorted.size + WINDOWS - 1) / WINDOWS
        val medians = sorted.chunked(size.coerceAtLeast(1)).mapNotNull { window ->
            AutoSyncTimelineRetimer.median(window.map { (ref, cue) -> (ref.startMs - cue.startMs).toDouble() })?.roundToLong()
        }
        val spread = medians.max() - medians.min()
        return Placement(spread <= MAX_SPREAD_MS, medians, spread)
    }

    /** A short description of where [result] puts the subtitle, for the log. */
    fun placementProfile(result: AutoSyncTimelineRetimeResult): String =
        "scale=${"%.5f".format(result.alignmentScale)} offset=${result.alignmentInterceptMs.roundToLong()}ms " +
            "matches=${result.matches.size} residual=${result.medianGroupResidualMs}ms"
}

/**
 * Two confident retimes that put the subtitle at different offsets (more than half a second
 * apart): true when [refined] fits its reference tighter, false when [existing] does; null when
 * they agree, so another measure decides.
 */
fun preferTighterFitOnDisagreement(refined: AutoSyncTimelineRetimeResult, existing: AutoSyncTimelineRetimeResult): Boolean? {
    if (abs(refined.alignmentInterceptMs - existing.alignmentInterceptMs) <= 500.0) return null
    if (refined.medianGroupResidualMs == existing.medianGroupResidualMs) return null
    return refined.medianGroupResidualMs < existing.medianGroupResidualMs
}
