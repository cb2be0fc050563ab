/*
 * Turns the text of an extended M3U playlist into channel entries and guide addresses in one pass
 * over its lines. parse keeps the last #EXTINF as pending state and joins it to the next line that
 * is not a comment, taking along the group, header and DRM lines seen in between; attributes and
 * nameComma split the #EXTINF line into its key="value" pairs and its display name.
 */
package com.zenvaria.tv.data.repository

/** One channel line pair of an M3U playlist: the #EXTINF attributes, its name and stream URL. */
internal data class M3uEntry(
    val name: String,
    val url: String,
    val attributes: Map<String, String>,
    val group: String,
    val headers: Map<String, String>,
    val drmScheme: String?,
    val drmLicense: String?,
)

internal data class M3uPlaylist(val epgUrls: List<String>, val entries: List<M3uEntry>)

/**
 * Reads extended M3U: `#EXTM3U url-tvg="…"` (guide addresses, comma separated), `#EXTINF:-1
 * key="value" …,Name` followed by the stream URL, with `#EXTGRP`, `#EXTVLCOPT:http-…` (request
 * headers) and `#KODIPROP:inputstream.adaptive.license_…` (DRM) lines in between. An #EXTINF
 * line whose name part is missing takes its tvg-name; with neither, the entry is dropped.
 */
internal object IptvPlaylistParser {
    /**
     * Keys may hold letters, digits, underscores and hyphens, values anything but a double quote;
     * attributes lowercases keys, so TVG-ID and tvg-id match.
     */
    private val ATTRIBUTE_REGEX = "([A-Za-z0-9_-]+)=\"([^\"]*)\"".toRegex()

    fun parse(text: String): M3uPlaylist {
        val epgUrls = mutableListOf<String>()
        val entries = mutableListOf<M3uEntry>()
        // Name and attributes of the last #EXTINF still waiting for its URL line; null when none
        // waits or its name was empty.
        var pending: Pair<String, Map<String, String>>? = null
        var pendingGroup: String? = null
        // Reused for every entry: cleared at each #EXTINF and copied into the entry, so one
        // channel's options never reach another.
        val headers = LinkedHashMap<String, String>()
        var drmScheme: String? = null
        var drmLicense: String? = null
        for (rawLine in text.lineSequence()) {
            // A leading byte-order mark would hide the #EXTM3U of the first line, so it is
            // stripped.
            val line = rawLine.trim().removePrefix("\uFEFF")
            when {
                line.isEmpty() -> Unit
                line.startsWith("#EXTM3U", ignoreCase = true) -> {
                    // url-tvg wins over x-tvg-url; url-tvg="a.xml, b.xml" adds a.xml and b.xml,
                    // and several #EXTM3U lines add up.
                    val attrs = attributes(line)
                    (attrs["url-tvg"] ?: attrs["x-tvg-url"])?.split(',')
                        ?.map { it.trim() }?.filter { it.isNotEmpty() }?.let(epgUrls::addAll)
                }
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    val body = line.substringAfter(':', "")
                    // For -1 group-title="News, Sport",BBC the comma inside quotes is skipped, so
                    // the attributes end before ,BBC and the name is BBC.
                    val comma = nameComma(body)
                    val attrs = attributes(if (comma >= 0) body.substring(0, comma) else body)
                    val name = (if (comma >= 0) body.substring(comma + 1).trim() else "")
                        .ifEmpty { attrs["tvg-name"].orEmpty().trim() }
                    pending = if (name.isEmpty()) null else name to attrs
                    // Group, header and DRM lines count only when they come after the #EXTINF,
                    // since each #EXTINF resets them.
                    pendingGroup = null
                    headers.clear()
                    drmScheme = null
                    drmLicense = null
                }
                line.startsWith("#EXTGRP:", ignoreCase = true) -> pendingGroup = line.substringAfter(':').trim()
                line.startsWith("#EXTVLCOPT:", ignoreCase = true) -> {
                    val option = line.substringAfter(':')
                    // Both referrer spellings map to Referer and other options are ignored; a line
                    // without = gives an empty value.
                    val key = option.substringBefore('=').trim().lowercase()
                    val value = option.substringAfter('=', "").trim()
                    when (key) {
                        "http-user-agent" -> headers["User-Agent"] = value
                        "http-referrer", "http-referer" -> headers["Referer"] = value
                        "http-origin" -> headers["Origin"] = value
                    }
                }
                line.startsWith("#KODIPROP:", ignoreCase = true) -> {
                    val option = line.substringAfter(':')
                    val value = option.substringAfter('=', "").trim()
                    when (option.substringBefore('=').trim().lowercase()) {
                        "inputstream.adaptive.license_type" -> drmScheme = value
                        "inputstream.adaptive.license_key" -> drmLicense = value
                    }
                }
                line.startsWith("#") -> Unit
                else -> {
                    // A URL line with no pending #EXTINF, such as a second URL or one after a
                    // nameless entry, is skipped.
                    val current = pending ?: continue
                    val attrs = current.second
                    entries += M3uEntry(
                        name = current.first,
                        url = line,
                        attributes = attrs,
                        group = (attrs["group-title"] ?: pendingGroup).orEmpty().trim(),
                        headers = LinkedHashMap(headers),
                        drmScheme = drmScheme,
                        drmLicense = drmLicense,
                    )
                    // Clearing pending keeps a further URL line from repeating the channel; group,
                    // header and DRM state stay until the next #EXTINF.
                    pending = null
                }
            }
        }
        // A guide address that appears more than once is kept once, at its first place.
        return M3uPlaylist(epgUrls.distinct(), entries)
    }

    private fun attributes(text: String): Map<String, String> =
        ATTRIBUTE_REGEX.findAll(text).associate { it.groupValues[1].lowercase() to it.groupValues[2] }

    /** Index of the first comma outside quotes: the one that starts the display name. */
    private fun nameComma(body: String): Int {
        // Each double quote flips the quoted state, so commas inside attribute values never end
        // the attributes.
        var quoted = false
        body.forEachIndexed { index, ch ->
            if (ch == '"') quoted = !quoted
            if (ch == ',' && !quoted) return index
        }
        return -1
    }
}
