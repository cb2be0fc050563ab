package com.zenvaria.tv.ui.components

/** Shared regexes for card layout logic. */
internal object CardLayoutModeRegexes {
    /**
     * Matches runs of characters other than lowercase a-z, digits, '_', '.', ':' and '-'.
     */
    val ALPHANUMERIC_REGEX = Regex("[^a-z0-9_.:-]+")
}
