package com.zenvaria.tv.util

import java.net.URI

/** What a catalog's web address names: a TMDB, Trakt, MDBList or Simkl list. */
sealed class ParsedCatalogUrl {
    /**
     * A TMDB page: [kind] is list, collection, keyword, company, network or genre; [mediaType] is
     * "movie" or "tv" when the address (or the kind, for collections) says so.
     */
    data class Tmdb(val kind: String, val id: Long, val mediaType: String?) : ParsedCatalogUrl()

    /** A Trakt list; [user] is null for Trakt's own lists (`trakt.tv/lists/<id>`). */
    data class Trakt(val user: String?, val list: String) : ParsedCatalogUrl()

    data class MdbList(val user: String, val list: String) : ParsedCatalogUrl()

    data class Simkl(val id: Long) : ParsedCatalogUrl()
}

/** Reads the catalog a user pasted as a web address; anything it does not know gives null. */
object CatalogUrlParser {
    private val TMDB_KINDS = setOf("list", "collection", "keyword", "company", "network", "genre")
    private val LEADING_ID = Regex("^(\\d+)")

    fun parse(url: String): ParsedCatalogUrl? {
        val (host, segments) = split(url) ?: return null
        return when {
            host.endsWith("themoviedb.org") -> parseTmdb(segments)
            host.endsWith("trakt.tv") -> parseTrakt(segments)
            host.endsWith("mdblist.com") -> parseMdbList(segments)
            host.endsWith("simkl.com") -> parseSimkl(segments)
            else -> null
        }
    }

    fun parseSimkl(url: String): ParsedCatalogUrl.Simkl? = parse(url) as? ParsedCatalogUrl.Simkl

    // /list/8265937-name, /collection/10-star-wars, /keyword/210024-anime/movie, /network/213/tv;
    // a leading language segment (/de/list/…) is skipped.
    private fun parseTmdb(segments: List<String>): ParsedCatalogUrl.Tmdb? {
        val at = segments.indexOfFirst { it in TMDB_KINDS }
        if (at < 0) return null
        val kind = segments[at]
        val id = segments.getOrNull(at + 1)?.let(::leadingId) ?: return null
        val mediaType = segments.getOrNull(at + 2)?.takeIf { it == "movie" || it == "tv" }
            ?: "movie".takeIf { kind == "collection" }
        return ParsedCatalogUrl.Tmdb(kind, id, mediaType)
    }

    // /users/<user>/lists/<slug> or /lists/<id>
    private fun parseTrakt(segments: List<String>): ParsedCatalogUrl.Trakt? = when {
        segments.size >= 4 && segments[0] == "users" && segments[2] == "lists" ->
            ParsedCatalogUrl.Trakt(segments[1], segments[3])
        segments.size >= 2 && segments[0] == "lists" -> ParsedCatalogUrl.Trakt(null, segments[1])
        else -> null
    }

    // /lists/<user>/<slug>
    private fun parseMdbList(segments: List<String>): ParsedCatalogUrl.MdbList? =
        if (segments.size >= 3 && segments[0] == "lists") {
            ParsedCatalogUrl.MdbList(segments[1], segments[2])
        } else {
            null
        }

    // The number after a "list"/"lists" segment, e.g. /5/list/31093/my-list or /lists/31093-name.
    private fun parseSimkl(segments: List<String>): ParsedCatalogUrl.Simkl? {
        val at = segments.indexOfFirst { it == "list" || it == "lists" }
        if (at < 0) return null
        return segments.getOrNull(at + 1)?.let(::leadingId)?.let { ParsedCatalogUrl.Simkl(it) }
    }

    private fun leadingId(segment: String): Long? =
        LEADING_ID.find(segment)?.groupValues?.get(1)?.toLongOrNull()

    private fun split(url: String): Pair<String, List<String>>? {
        val trimmed = url.trim()
        val withScheme = if (trimmed.contains("://")) trimmed else "https://$trimmed"
        val uri = runCatching { URI(withScheme) }.getOrNull() ?: return null
        val host = uri.host?.lowercase()?.removePrefix("www.") ?: return null
        val segments = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }.map { it.lowercase() }
        return host to segments
    }
}
