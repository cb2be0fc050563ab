/*
 * Streams an XMLTV document in one pass with a pull parser, so only kept programmes accumulate.
 * channelId tracks the open channel element so its display-name children attach to it. A six-slot
 * array collects one programme's attributes and first child texts until its end tag, when
 * toProgramme validates it and keep filters it. Channels keep document order in a LinkedHashMap.
 */
package com.zenvaria.tv.data.repository

import java.io.BufferedInputStream
import java.io.InputStream
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.zip.GZIPInputStream
import kotlin.coroutines.cancellation.CancellationException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Title is empty when absent. Description and category are null when absent or empty.
 */
internal data class XmltvProgramme(
    val channelId: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val title: String,
    val description: String?,
    val category: String?,
)

internal data class XmltvGuide(
    /** Channel id → display names. */
    val channels: Map<String, List<String>>,
    val programmes: List<XmltvProgramme>,
)

/**
 * Reads an XMLTV guide (plain or gzip). Programmes whose start or stop time cannot be read, or
 * that end before they start, are skipped; [keep] can drop programmes early (e.g. outside the
 * wanted window) so large guides are not held in memory. [isCancelled] is asked after each
 * programme; when it says yes the read stops with a CancellationException.
 */
internal object XmltvParser {
    /**
     * Requires 8 to 14 digits, then optionally whitespace and either Z or a ±hh[:]mm offset.
     */
    private val TIME_REGEX = "^(\\d{8,14})\\s*(Z|[+-]\\d{2}:?\\d{2})?$".toRegex()

    fun parse(
        input: InputStream,
        isCancelled: () -> Boolean = { false },
        keep: (XmltvProgramme) -> Boolean = { true },
    ): XmltvGuide {
        val buffered = BufferedInputStream(input)
        // Peeks at the two gzip header bytes, then resets so the chosen stream starts at the first
        // byte.
        buffered.mark(2)
        val gzip = buffered.read() == 0x1f && buffered.read() == 0x8b
        buffered.reset()
        val source = if (gzip) GZIPInputStream(buffered) else buffered
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        // A null encoding leaves the parser to take it from the document itself.
        parser.setInput(source, null)
        val channels = LinkedHashMap<String, MutableList<String>>()
        val programmes = ArrayList<XmltvProgramme>()
        var channelId: String? = null
        // Slots are channel, start, stop, title, desc, category, in that order.
        var programme: Array<String?>? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // For title, desc and category only the first occurrence inside a programme is
                // kept, and outside a programme they are ignored.
                when (parser.name) {
                    "channel" -> channelId = parser.getAttributeValue(null, "id")?.trim()
                    "display-name" -> {
                        val id = channelId
                        val name = parser.nextText().trim()
                        // Names outside a channel, or blank, are dropped; repeated names are all
                        // kept in order.
                        if (id != null && name.isNotEmpty()) channels.getOrPut(id) { mutableListOf() } += name
                    }
                    "programme" -> programme = arrayOf(
                        parser.getAttributeValue(null, "channel")?.trim(),
                        parser.getAttributeValue(null, "start"),
                        parser.getAttributeValue(null, "stop"),
                        null, null, null,
                    )
                    "title" -> programme?.let { if (it[3] == null) it[3] = parser.nextText().trim() }
                    "desc" -> programme?.let { if (it[4] == null) it[4] = parser.nextText().trim() }
                    "category" -> programme?.let { if (it[5] == null) it[5] = parser.nextText().trim() }
                }
            } else if (event == XmlPullParser.END_TAG) {
                when (parser.name) {
                    "channel" -> channelId = null
                    "programme" -> {
                        // Invalid programmes are dropped before keep ever sees them.
                        programme?.let { p -> toProgramme(p)?.takeIf(keep)?.let(programmes::add) }
                        programme = null
                        // Checked only at programme ends, so a long channel section runs without a
                        // check.
                        if (isCancelled()) throw CancellationException("guide read cancelled")
                    }
                }
            }
            event = parser.next()
        }
        return XmltvGuide(channels, programmes)
    }

    private fun toProgramme(p: Array<String?>): XmltvProgramme? {
        // A missing or empty channel attribute drops the programme.
        val channel = p[0]?.takeIf { it.isNotEmpty() } ?: return null
        val start = parseTime(p[1]) ?: return null
        val stop = parseTime(p[2]) ?: return null
        // Zero-length programmes are dropped too.
        if (stop <= start) return null
        return XmltvProgramme(channel, start, stop, p[3].orEmpty(), p[4]?.ifEmpty { null }, p[5]?.ifEmpty { null })
    }

    /**
     * XMLTV time "YYYYMMDDhhmmss +hhmm" to UTC millis. Missing trailing fields count as zero
     * ("202612161830" is 18:30:00), a missing offset means UTC; anything else gives null.
     */
    fun parseTime(raw: String?): Long? {
        val match = TIME_REGEX.matchEntire(raw?.trim() ?: return null) ?: return null
        val digits = match.groupValues[1]
        // An odd count cannot be whole fields, so 9 digits gives null while 10 (through the hour)
        // is accepted.
        if (digits.length % 2 != 0) return null
        // Twelve digits gain "00" seconds.
        val d = digits.padEnd(14, '0')
        return try {
            val local = LocalDateTime.of(
                d.substring(0, 4).toInt(), d.substring(4, 6).toInt(), d.substring(6, 8).toInt(),
                d.substring(8, 10).toInt(), d.substring(10, 12).toInt(), d.substring(12, 14).toInt(),
            )
            val offset = match.groupValues[2].let { if (it.isEmpty() || it == "Z") "+00:00" else it }
            // "+0100" becomes "+01:00", so a local 18:30 at that offset is 17:30 UTC.
            val normalised = if (offset.contains(':')) offset else offset.substring(0, 3) + ":" + offset.substring(3)
            local.toInstant(ZoneOffset.of(normalised)).toEpochMilli()
        } catch (e: Exception) {
            // Out-of-range fields such as month 13 or an offset ZoneOffset rejects end up here as
            // null.
            null
        }
    }
}
