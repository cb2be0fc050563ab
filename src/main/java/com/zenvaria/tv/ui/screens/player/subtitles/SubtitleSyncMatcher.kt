/*
 * Reads subtitle files into text and turns SRT or WebVTT text into lists of timed cues, which can
 * then be shifted and written back out as SRT. loadRaw gets the bytes from a file: URI or over
 * HTTP and tries a strict UTF-8 decode first. If that fails, it uses a code page picked from the
 * language hint. parse splits the text into blocks at blank lines and reads the first timing line
 * of each block.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.net.HttpURLConnection
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads subtitle files into timed cues, for matching one timeline against another. */
object SubtitleSyncMatcher {
    /** One cue: shown from [startMs] to [endMs]. */
    data class TimedCue(val startMs: Long, val endMs: Long, val text: String)

    /**
     * Hours are optional and the fraction may have one to three digits after a comma or a dot, so
     * "01:02.5 --> 01:04,250" matches.
     */
    private val TIMING_REGEX =
        Regex("""(?:(\d+):)?(\d{1,2}):(\d{2})[,.](\d{1,3})\s*-->\s*(?:(\d+):)?(\d{1,2}):(\d{2})[,.](\d{1,3})""")

    /**
     * The text of the subtitle file at [url] (http(s) or file:); a file that is not UTF-8 is read
     * in the usual legacy code page of [languageHint]. Null when it cannot be read.
     */
    suspend fun loadRaw(url: String, languageHint: String?): String? = withContext(Dispatchers.IO) {
        /**
         * Any failure, such as a bad URI, an I/O error or a timeout, makes the result null.
         */
        runCatching {
            val bytes = if (url.startsWith("file:")) {
                java.io.File(URI(url)).readBytes()
            } else {
                val connection = URI(url).toURL().openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                try {
                    // A status outside 2xx gives null without reading the body, and the finally
                    // block still disconnects.
                    if (connection.responseCode !in 200..299) return@runCatching null
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
            }
            decode(bytes, languageHint)
        }.getOrNull()
    }

    private fun decode(bytes: ByteArray, languageHint: String?): String {
        // REPORT makes malformed bytes throw instead of becoming replacement characters, which is
        // what lets the code reach the legacy fallback.
        val utf8 = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        val text = try {
            utf8.decode(ByteBuffer.wrap(bytes)).toString()
        } catch (e: CharacterCodingException) {
            String(bytes, legacyCharset(languageHint))
        }
        // A leading byte order mark is dropped.
        return text.removePrefix("\uFEFF")
    }

    private fun legacyCharset(languageHint: String?): Charset {
        // Only the first two letters count, so "pt-BR" and a null hint both get windows-1252.
        val name = when (languageHint?.lowercase()?.take(2)) {
            "ru", "uk", "bg", "sr", "mk", "be" -> "windows-1251"
            "el" -> "windows-1253"
            "tr" -> "windows-1254"
            "he", "iw" -> "windows-1255"
            "ar", "fa" -> "windows-1256"
            "pl", "cs", "sk", "hu", "ro", "hr", "sl" -> "windows-1250"
            else -> "windows-1252"
        }
        // ISO-8859-1 maps every byte, so this fallback never fails.
        return runCatching { Charset.forName(name) }.getOrDefault(Charsets.ISO_8859_1)
    }

    /** The cues of an SRT or WebVTT text, in file order. */
    fun parse(raw: String): List<TimedCue> {
        val cues = mutableListOf<TimedCue>()
        // Line endings are normalised first so CRLF and CR files split the same way, and a line
        // holding only spaces still separates blocks.
        for (block in raw.replace("\r\n", "\n").replace('\r', '\n').split(Regex("\n\\s*\n"))) {
            val lines = block.lines()
            // Lines before the timing line, such as an SRT index, are skipped, and blocks with no
            // timing line, such as a WEBVTT header, are dropped.
            val timingIndex = lines.indexOfFirst { TIMING_REGEX.containsMatchIn(it) }
            if (timingIndex < 0) continue
            val m = TIMING_REGEX.find(lines[timingIndex]) ?: continue
            val g = m.groupValues
            val start = toMs(g[1], g[2], g[3], g[4])
            val end = toMs(g[5], g[6], g[7], g[8])
            val text = lines.drop(timingIndex + 1).joinToString(" ")
                .replace(SubtitleSyncMatcherRegexes.MULTI_SPACE_REGEX, " ").trim()
            cues += TimedCue(start, end, text)
        }
        return cues
    }

    /**
     * The fraction is padded on the right, so "01:02:03,4" gives 3,600,000 + 120,000 + 3,000 + 400
     * = 3,723,400.
     */
    private fun toMs(h: String, m: String, s: String, frac: String): Long =
        (h.toLongOrNull() ?: 0L) * 3_600_000L + m.toLong() * 60_000L + s.toLong() * 1_000L +
            frac.padEnd(3, '0').toLong()

    /** [cues] moved by [offsetMs], none before 0. */
    fun shift(cues: List<TimedCue>, offsetMs: Long): List<TimedCue> =
        cues.map { it.copy(startMs = (it.startMs + offsetMs).coerceAtLeast(0L), endMs = (it.endMs + offsetMs).coerceAtLeast(0L)) }

    /** [cues] as an SRT text. */
    fun toSrt(cues: List<TimedCue>): String = buildString {
        cues.forEachIndexed { i, cue ->
            append(i + 1).append('\n')
            append(srtTime(cue.startMs)).append(" --> ").append(srtTime(cue.endMs)).append('\n')
            append(cue.text).append("\n\n")
        }
    }

    private fun srtTime(ms: Long): String {
        val t = ms.coerceAtLeast(0L)
        // A negative time prints as zero, and hours are not wrapped, so 3,723,400 gives
        // "01:02:03,400".
        return "%02d:%02d:%02d,%03d".format(t / 3_600_000L, t / 60_000L % 60, t / 1_000L % 60, t % 1_000L)
    }
}
