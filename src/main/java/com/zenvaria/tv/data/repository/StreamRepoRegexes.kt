package com.zenvaria.tv.data.repository

/** Patterns of the hubdrive/hubcloud pages that lead to a direct download link. */
internal object StreamRepoRegexes {
    /** Group 1: the value of an href attribute. */
    val hubHrefRegex = Regex("""href\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)

    /** Group 1: the second-stage URL a hubcloud page assigns to `var url`. */
    val hubVarUrlRegex = Regex("""var\s+url\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
}
