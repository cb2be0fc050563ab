package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.TimedCue
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A retimed subtitle: its [cues] moved onto the reference timeline by `scale * t + intercept`,
 * how well that fits and whether it can be trusted ([confident]). [matches] pairs target cue
 * indices with the reference cues they landed on.
 */
class AutoSyncTimelineRetimeResult(
    val cues: List<TimedCue>,
    val matches: List<Pair<Int, Int>>,
    val confident: Boolean,
    val alignmentSource: String,
    val alignmentScale: Double,
    val alignmentInterceptMs: Double,
    val targetCoverage: Double,
    val referenceCoverage: Double,
    val averageGroupCost: Double,
    val simpleGroupRatio: Double,
    val medianGroupResidualMs: Long,
)

/** Moves a subtitle's timeline onto a reference timeline (another subtitle or what the player showed). */
object AutoSyncTimelineRetimer {
    /** Offsets further apart than this are never tried. */
    private const val SEARCH_WINDOW_MS = 120_000L
    private const val VOTE_BIN_MS = 100L
    private const val MATCH_TOLERANCE_MS = 600L
    private const val AGGRESSIVE_MATCH_TOLERANCE_MS = 1_000L
    /** Cues closer than this belong to one group (one exchange of lines). */
    private const val GROUP_GAP_MS = 2_000L
    private const val MIN_MATCHES = 2
    private const val MAX_CONFIDENT_RESIDUAL_MS = 400L

    /** The cues in time order, without empty, backwards or repeated ones. */
    fun normalizeExternalTimeline(cues: List<TimedCue>): List<TimedCue> =
        cues.filter { it.endMs > it.startMs && it.text.isNotBlank() }
            .sortedBy { it.startMs }
            .distinctBy { Triple(it.startMs, it.endMs, it.text) }

    /**
     * Retimes [targetCues] onto the reference [cues]. With [autoFit] the offset (and a scale, for
     * another frame rate) is found by voting over cue pairs and a least-squares fit; without it
     * only [manualOffsetMs] applies. Each cue may then move at most [maxShiftMs] further onto its
     * own reference cue. [aggressiveFit] matches with a wider tolerance (a denser reference);
     * [estimatedEndStartsMs] is where the reference ends (null: it covers all), target cues past
     * it do not count against coverage.
     */
    fun retime(
        cues: List<TimedCue>,
        targetCues: List<TimedCue>,
        maxShiftMs: Double,
        manualOffsetMs: Double,
        autoFit: Boolean,
        aggressiveFit: Boolean,
        estimatedEndStartsMs: Long?,
        checkCancelled: () -> Unit,
    ): AutoSyncTimelineRetimeResult {
        val reference = cues.sortedBy { it.startMs }
        if (reference.isEmpty() || targetCues.isEmpty() || !autoFit) {
            return shifted(targetCues, manualOffsetMs)
        }
        // Vote for the offset that lines most cue starts up.
        val votes = HashMap<Long, Int>()
        for (t in targetCues) {
            checkCancelled()
            for (r in reference) {
                val d = r.startMs - t.startMs
                if (abs(d) > SEARCH_WINDOW_MS) continue
                val bin = Math.floorDiv(d + VOTE_BIN_MS / 2, VOTE_BIN_MS)
                votes[bin] = (votes[bin] ?: 0) + 1
            }
        }
        val bestBin = votes.maxWithOrNull(compareBy<Map.Entry<Long, Int>> { it.value }.thenBy { -abs(it.key) })?.key
            ?: return shifted(targetCues, manualOffsetMs)
        val tolerance = if (aggressiveFit) AGGRESSIVE_MATCH_TOLERANCE_MS else MATCH_TOLERANCE_MS
        var matches = match(reference, targetCues, 1.0, (bestBin * VOTE_BIN_MS).toDouble(), tolerance)
        var scale = 1.0
        var intercept = median(matches.map { (ti, ri) -> (reference[ri].startMs - targetCues[ti].startMs).toDouble() })
            ?: (bestBin * VOTE_BIN_MS).toDouble()
        var source = "offset"
        if (matches.size >= 3) {
            val fit = leastSquares(matches.map { (ti, ri) -> targetCues[ti].startMs.toDouble() to reference[ri].startMs.toDouble() })
            if (fit != null && fit.first in 0.9..1.1) {
                scale = fit.first
                intercept = fit.second
                source = "fit"
                matches = match(reference, targetCues, scale, intercept, tolerance)
            }
        }
        checkCancelled()
        val residuals = HashMap<Int, Double>()
        for ((ti, ri) in matches) residuals[ti] = reference[ri].startMs - (scale * targetCues[ti].startMs + intercept)
        val retimed = targetCues.mapIndexed { i, cue ->
            val nudge = (residuals[i] ?: 0.0).coerceIn(-maxShiftMs, maxShiftMs)
            val start = scale * cue.startMs + intercept + manualOffsetMs + nudge
            val end = scale * cue.endMs + intercept + manualOffsetMs + nudge
            cue.copy(startMs = start.roundToLong().coerceAtLeast(0L), endMs = end.roundToLong().coerceAtLeast(0L))
        }
        // Groups of close cues: their mean residual against the tolerance, and how many matched whole.
        val groups = mutableListOf<MutableList<Int>>()
        targetCues.indices.forEach { i ->
            if (i == 0 || targetCues[i].startMs - targetCues[i - 1].endMs > GROUP_GAP_MS) groups += mutableListOf(i)
            else groups.last() += i
        }
        val groupCosts = groups.map { g -> g.map { i -> residuals[i]?.let { abs(it) / tolerance } ?: 1.0 }.average() }
        val simpleGroups = groups.count { g -> g.all { it in residuals } }
        val counted = targetCues.indices.count { i ->
            estimatedEndStartsMs == null || scale * targetCues[i].startMs + intercept <= estimatedEndStartsMs
        }.coerceAtLeast(1)
        val targetCoverage = (matches.size.toDouble() / counted).coerceAtMost(1.0)
        val referenceCoverage = matches.size.toDouble() / reference.size
        val medianResidual = median(residuals.values.map { abs(it) })?.roundToLong() ?: Long.MAX_VALUE
        val confident = matches.size >= MIN_MATCHES &&
            targetCoverage >= (if (aggressiveFit) 0.4 else 0.5) &&
            medianResidual <= MAX_CONFIDENT_RESIDUAL_MS
        return AutoSyncTimelineRetimeResult(
            cues = retimed,
            matches = matches,
            confident = confident,
            alignmentSource = source,
            alignmentScale = scale,
            alignmentInterceptMs = intercept,
            targetCoverage = targetCoverage,
            referenceCoverage = referenceCoverage,
            averageGroupCost = groupCosts.average(),
            simpleGroupRatio = simpleGroups.toDouble() / groups.size,
            medianGroupResidualMs = medianResidual,
        )
    }

    /** [targetCues] moved by [offsetMs] alone, which nothing vouches for. */
    private fun shifted(targetCues: List<TimedCue>, offsetMs: Double): AutoSyncTimelineRetimeResult {
        return AutoSyncTimelineRetimeResult(
            cues = SubtitleSyncMatcher.shift(targetCues, offsetMs.roundToLong()),
            matches = emptyList(),
            confident = false,
            alignmentSource = "manual",
            alignmentScale = 1.0,
            alignmentInterceptMs = offsetMs,
            targetCoverage = 0.0,
            referenceCoverage = 0.0,
            averageGroupCost = 1.0,
            simpleGroupRatio = 0.0,
            medianGroupResidualMs = Long.MAX_VALUE,
        )
    }

    /** Each target cue, mapped by scale and intercept, paired once with the nearest reference start within [tolerance]. */
    private fun match(
        reference: List<TimedCue>,
        targetCues: List<TimedCue>,
        scale: Double,
        intercept: Double,
        tolerance: Long,
    ): List<Pair<Int, Int>> {
        val used = BooleanArray(reference.size)
        val pairs = mutableListOf<Pair<Int, Int>>()
        targetCues.forEachIndexed { ti, t ->
            val mapped = scale * t.startMs + intercept
            var best = -1
            var bestDistance = Double.MAX_VALUE
            reference.forEachIndexed { ri, r ->
                val d = abs(r.startMs - mapped)
                if (!used[ri] && d <= tolerance && d < bestDistance) {
                    best = ri
                    bestDistance = d
                }
            }
            if (best >= 0) {
                used[best] = true
                pairs += ti to best
            }
        }
        return pairs
    }

    private fun leastSquares(points: List<Pair<Double, Double>>): Pair<Double, Double>? {
        val n = points.size
        val mx = points.sumOf { it.first } / n
        val my = points.sumOf { it.second } / n
        val sxx = points.sumOf { (it.first - mx) * (it.first - mx) }
        if (sxx == 0.0) return null
        val slope = points.sumOf { (it.first - mx) * (it.second - my) } / sxx
        return slope to (my - slope * mx)
    }

    internal fun median(values: List<Double>): Double? {
        if (values.isEmpty()) return null
        val sorted = values.sorted()
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2
    }
}
