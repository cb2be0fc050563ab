/*
 * Reduces IPTV titles to a lowercase ASCII key for comparison. normalize strips provider pipe
 * tags, language prefixes, bracketed text, season and episode tokens and release tags, then folds
 * accented letters through foldLetters before turning punctuation into single spaces.
 * foldUmlautTranscription is a separate step that normalize does not call.
 */
package com.zenvaria.tv.data.repository

import java.text.Normalizer
import java.util.Locale

object IptvTitleNormalizer {
    val BRACKET_CONTENT_REGEX = "\\[[^\\]]*]".toRegex()
    val PAREN_CONTENT_REGEX = "\\([^\\)]*\\)".toRegex()
    val MULTI_SPACE_REGEX = "\\s+".toRegex()
    private val YEAR_PAREN_REGEX = "\\((19|20)\\d{2}\\)".toRegex()
    private val SEASON_TOKEN_REGEX = "\\b(s|season)\\s*\\d{1,2}\\b".toRegex(RegexOption.IGNORE_CASE)
    private val EPISODE_TOKEN_REGEX = "\\b(e|ep|episode)\\s*\\d{1,3}\\b".toRegex(RegexOption.IGNORE_CASE)
    private val RELEASE_TAG_REGEX = "\\b(2160p|1080p|720p|480p|4k|uhd|fhd|hdr|dv|dovi|hevc|x265|x264|h264|remux|bluray|bdrip|webrip|web[- ]?dl|proper|repack|multi|dubbed|dual[- ]?audio)\\b".toRegex(RegexOption.IGNORE_CASE)
    /**
     * Matches only lowercase letters, so it must run after lowercasing.
     */
    private val NON_ALPHA_NUM_REGEX = "[^a-z0-9]+".toRegex()
    private val DIACRITICS_REGEX = "\\p{Mn}+".toRegex()
    private val LEADING_PIPE_TAG_REGEX = "^\\s*\\|(?:[A-Za-z0-9]{1,6}\\|)+\\s*".toRegex()
    private val LANGUAGE_PREFIX_REGEX = "^(?:de|deu|ger|en|eng|fr|fra|fre|es|esp|spa|pt|por|nl|ned|dut|pl|pol|tr|tur|ar|ara|ru|rus|ro|ron|rom|ita|ell|gre|cz|cze|hu|hun|swe|nor|dan|fin|bg|bul|hr|hrv|srp|sk|slo|slv|ua|ukr|mk|mkd|vip|multi|dual)\\s*[:\\-|]\\s*".toRegex(RegexOption.IGNORE_CASE)
    private const val BOX_DRAWING_BAR = '\u2503'

    fun normalize(value: String): String {
        if (value.isBlank()) return ""
        var out = value.replace(BOX_DRAWING_BAR, '|')
        // Trimming here puts a language code at the start so the anchored prefix regex can match,
        // e.g. "|4K| EN - Title" becomes "EN - Title" and then "Title".
        out = LEADING_PIPE_TAG_REGEX.replace(out, " ").trim()
        out = LANGUAGE_PREFIX_REGEX.replace(out, " ")
        out = BRACKET_CONTENT_REGEX.replace(out, " ")
        // Worked example: "[HD] The Matrix (1999) 1080p" loses "[HD]" and "(1999)" by this line,
        // loses "1080p" at the release-tag step, and ends as "the matrix".
        out = PAREN_CONTENT_REGEX.replace(out, " ")
        out = YEAR_PAREN_REGEX.replace(out, " ")
        out = SEASON_TOKEN_REGEX.replace(out, " ")
        out = EPISODE_TOKEN_REGEX.replace(out, " ")
        out = RELEASE_TAG_REGEX.replace(out, " ")
        // Folding comes before the lowercase-only alphanumeric filter so "Café" becomes "cafe"
        // instead of "caf".
        out = foldLetters(out)
        out = out.lowercase(Locale.US)
        out = out.replace(NON_ALPHA_NUM_REGEX, " ")
        out = out.replace(MULTI_SPACE_REGEX, " ")
        // Ends are trimmed, so the result never starts or ends with a space.
        return out.trim()
    }

    fun foldLetters(value: String): String {
        // Pure ASCII input needs no folding.
        if (value.all { it.code < 128 }) return value
        // Extra capacity allows for replacements that expand one char into two.
        val cleaned = buildString(value.length + 8) {
            for (ch in value) {
                val special = nonDecomposableReplacement(ch)
                if (special != null) append(special) else append(ch)
            }
        }
        val decomposed = Normalizer.normalize(cleaned, Normalizer.Form.NFD)
        // Removes the combining marks NFD split off, leaving the base letters.
        return DIACRITICS_REGEX.replace(decomposed, "")
    }

    fun foldUmlautTranscription(value: String): String {
        // Case-sensitive: only lowercase pairs are replaced, wherever they occur in the string,
        // e.g. "muenchen" becomes "munchen".
        if (!value.contains("ue") && !value.contains("oe") && !value.contains("ae")) return value
        return value.replace("ue", "u").replace("oe", "o").replace("ae", "a")
    }

    // Letters that NFD does not split into a base letter plus combining marks.
    private fun nonDecomposableReplacement(ch: Char): String? =
        when (ch) {
            '\u00df' -> "ss"
            '\u00d0' -> "D"
            '\u00f0' -> "d"
            '\u0110' -> "D"
            '\u0111' -> "d"
            '\u00c6' -> "AE"
            '\u00e6' -> "ae"
            '\u0152' -> "OE"
            '\u0153' -> "oe"
            '\u00d8' -> "O"
            '\u00f8' -> "o"
            '\u00de' -> "TH"
            '\u00fe' -> "th"
            '\u1e9e' -> "SS"
            '\u0141' -> "L"
            '\u0142' -> "l"
            '\u0130' -> "I"
            '\u0131' -> "i"
            else -> null
        }
}
