package com.zenvaria.tv.data.telegram

import java.text.Normalizer
import java.util.Locale

/** Decides whether a Telegram file (its name and caption) is the title, year and episode asked. */
object TelegramSearchMatcher {
    private val episodeToken = Regex("""(?i)\bs(\d{1,2})[ ._-]?e(\d{1,3})\b|\b(\d{1,2})x(\d{1,3})\b""")
    private val yearToken = Regex("""\b(19\d\d|20\d\d)\b""")

    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase(Locale.US)
            .replace(Regex("[^a-z0-9]+"), " ")
            .trim()

    /** Season and episode of an `S01E02` or `1x02` token. */
    @JvmStatic
    fun matchEntry(match: MatchResult): Pair<Int, Int> {
        val groups = match.groupValues
        return if (groups[1].isNotEmpty()) groups[1].toInt() to groups[2].toInt()
        else groups[3].toInt() to groups[4].toInt()
    }

    /**
     * Every word of the title must appear in order-free form; a year, when both sides have one,
     * must agree; an episode must carry the asked season and episode, a movie must carry none.
     */
    fun matches(text: String, title: String, year: Int?, season: Int?, episode: Int?): Boolean {
        val haystack = " ${normalize(text)} "
        val words = normalize(title).split(' ').filter { it.isNotEmpty() }
        if (words.isEmpty() || words.any { " $it " !in haystack }) return false
        if (year != null) {
            val years = yearToken.findAll(haystack).map { it.value }.filter { it !in words }.map { it.toInt() }.toList()
            if (years.isNotEmpty() && year !in years) return false
        }
        val episodes = episodeToken.findAll(text).map(::matchEntry).toList()
        return if (season != null && episode != null) (season to episode) in episodes else episodes.isEmpty()
    }
}
