package com.zenvaria.tv.data.repository

import java.util.Locale

/**
 * The channel id scheme shared by every IPTV source, and the MAC rule of portals: a channel id is
 * "<playlist or portal id>::<id within the source>", so the source of any channel is known from
 * its id alone.
 */
object StalkerPortalSupport {
    const val CHANNEL_ID_SEPARATOR = "::"
    private val MAC_REGEX = "^[0-9A-F]{12}$".toRegex()

    fun channelId(playlistId: String, localId: String): String = playlistId + CHANNEL_ID_SEPARATOR + localId

    /** The playlist (or portal) id of a channel id; "" for an id made some other way. */
    fun playlistIdFromChannelId(channelId: String): String =
        if (channelId.contains(CHANNEL_ID_SEPARATOR)) channelId.substringBefore(CHANNEL_ID_SEPARATOR) else ""

    /** "00-1a-79-00-00-01" or "001A79000001" → "00:1A:79:00:00:01"; null when not 12 hex digits. */
    fun normalizeMac(raw: String): String? {
        val hex = raw.uppercase(Locale.US).filter { it.isLetterOrDigit() }
        if (!MAC_REGEX.matches(hex)) return null
        return hex.chunked(2).joinToString(":")
    }
}
