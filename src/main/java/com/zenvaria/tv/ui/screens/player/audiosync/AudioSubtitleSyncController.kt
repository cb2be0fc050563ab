package com.zenvaria.tv.ui.screens.player.audiosync

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Syncs a subtitle to the stream's audio ("sync subtitles by listening"). The player's audio
 * output hands it what it plays ([onAudio]); it keeps that, mono at [SPOT_RATE] Hz, as a
 * [SpotSource], finds where speech starts in it (by its loudness here, or by the speech
 * recognition service, [AsrSyncEngine]) and works out the offset that puts the cues' starts
 * there.
 */
class AudioSubtitleSyncController {
    /** The subtitle being synced: its cues, times in ms of the stream. */
    class Session(val cues: List<SubtitleSyncMatcher.TimedCue>)

    /** Audio heard from [startMs] of the stream on: 16-bit mono samples at [SPOT_RATE] Hz. */
    class SpotSource(val startMs: Long, val samples: ShortArray) {
        val endMs: Long get() = startMs + samples.size * 1000L / SPOT_RATE
    }

    private var samples = ShortArray(SPOT_RATE * 8)
    private var size = 0
    private var startMs = 0L
    private var phase = 0L
    private var sum = 0L
    private var count = 0

    /** Forgets what was heard. */
    @Synchronized
    fun clear() {
        size = 0
        phase = 0L
        sum = 0L
        count = 0
    }

    /**
     * 16-bit PCM ([channels] interleaved at [sampleRate] Hz) that plays from [mediaTimeUs] of the
     * stream. Audio that does not follow on from what was heard (a seek) starts the spot over.
     */
    @Synchronized
    fun onAudio(pcm: ByteBuffer, mediaTimeUs: Long, sampleRate: Int, channels: Int) {
        val timeMs = mediaTimeUs / 1000L
        val heardEndMs = startMs + size * 1000L / SPOT_RATE
        if (size == 0 || abs(timeMs - heardEndMs) > 100L || size >= MAX_SPOT_MS * SPOT_RATE / 1000) {
            clear()
            startMs = timeMs
        }
        val shorts = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        while (shorts.remaining() >= channels) {
            var frame = 0
            repeat(channels) { frame += shorts.get() }
            sum += frame / channels
            count++
            phase += SPOT_RATE
            if (phase >= sampleRate) {
                phase -= sampleRate
                if (size == samples.size) samples = samples.copyOf(size * 2)
                samples[size++] = (sum / count).toInt().toShort()
                sum = 0L
                count = 0
            }
        }
    }

    /** What was heard so far, or null when less than [MIN_SPOT_MS] of it. */
    @Synchronized
    fun spot(): SpotSource? =
        if (size * 1000L / SPOT_RATE < MIN_SPOT_MS) null else SpotSource(startMs, samples.copyOf(size))

    /**
     * The offset (ms, added to the cue times) that puts the most cue starts within
     * [MATCH_TOLERANCE_MS] of a speech start heard in [spot]; null when fewer than
     * [MIN_MATCHED_CUES] cues match. Among offsets that match as many, the closest fit wins.
     */
    fun offsetFor(speechStartsMs: List<Long>, spot: SpotSource, session: Session): Long? {
        var best: Long? = null
        var bestMatched = 0
        var bestError = Long.MAX_VALUE
        val candidates = session.cues.flatMap { cue -> speechStartsMs.map { it - cue.startMs } }
            .filter { abs(it) <= MAX_OFFSET_MS }.distinct()
        for (offset in candidates) {
            val errors = session.cues.map { it.startMs + offset }
                .filter { it in spot.startMs..spot.endMs }
                .mapNotNull { start -> speechStartsMs.map { it - start }.minByOrNull { abs(it) }?.takeIf { abs(it) <= MATCH_TOLERANCE_MS } }
            val error = errors.sumOf { abs(it) }
            if (errors.size > bestMatched || (errors.size == bestMatched && error < bestError)) {
                best = offset + errors.sorted().let { if (it.isEmpty()) 0L else it[it.size / 2] }
                bestMatched = errors.size
                bestError = error
            }
        }
        return best.takeIf { bestMatched >= MIN_MATCHED_CUES }
    }

    companion object {
        /** The rate the heard audio is kept at, enough to tell speech from quiet. */
        const val SPOT_RATE = 8000
        const val MIN_SPOT_MS = 2_000L
        const val MAX_SPOT_MS = 60_000L
        const val MAX_OFFSET_MS = 30_000L
        const val MATCH_TOLERANCE_MS = 250L
        const val MIN_MATCHED_CUES = 3
        private const val FRAME_MS = 20
        /** Speech starts after at least this much quiet. */
        private const val QUIET_BEFORE_SPEECH_MS = 200
        /** Quieter than this (of 32767) is never speech. */
        private const val MIN_SPEECH_LEVEL = 100.0

        /** The offset for [session] from where speech starts in [spot], by its loudness. */
        @JvmStatic
        fun runSpotSync(controller: AudioSubtitleSyncController, spot: SpotSource, session: Session): Long? =
            controller.offsetFor(speechStartsMs(spot), spot, session)

        /** The offset for [session] from where the speech recognition service hears speech start. */
        @JvmStatic
        fun runAsrSync(controller: AudioSubtitleSyncController, session: Session, engine: AsrSyncEngine): Long? {
            val spot = controller.spot() ?: return null
            return controller.offsetFor(engine.speechStartsMs(spot), spot, session)
        }

        /**
         * Where speech starts in [spot] (ms of the stream): a 20 ms frame louder than a tenth of
         * the loudest, three times the quiet (the fifth quietest) and [MIN_SPEECH_LEVEL], after 200 ms of frames that
         * are not. Speech already going when the spot starts is not a start.
         */
        fun speechStartsMs(spot: SpotSource): List<Long> {
            val frame = SPOT_RATE * FRAME_MS / 1000
            val loudness = (0 until spot.samples.size / frame).map { f ->
                sqrt((0 until frame).sumOf { val s = spot.samples[f * frame + it].toDouble(); s * s } / frame)
            }
            if (loudness.isEmpty()) return emptyList()
            val threshold = maxOf(loudness.max() / 10, loudness.sorted()[loudness.size / 5] * 3, MIN_SPEECH_LEVEL)
            val starts = mutableListOf<Long>()
            var quiet = 0
            loudness.forEachIndexed { f, level ->
                if (level > threshold) {
                    if (quiet * FRAME_MS >= QUIET_BEFORE_SPEECH_MS) starts += spot.startMs + f * FRAME_MS
                    quiet = 0
                } else quiet++
            }
            return starts
        }
    }
}
