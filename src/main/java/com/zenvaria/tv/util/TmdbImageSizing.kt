package com.zenvaria.tv.util

/**
 * Picks the TMDB image size (the `w780` in `…/t/p/w780/abc.jpg`) that fills a slot without
 * fetching more pixels than it shows.
 */
object TmdbImageSizing {
    /** Image kinds with the widths TMDB serves for them and their width / height ratio. */
    enum class Kind(val widths: List<Int>, val aspect: Float) {
        POSTER(listOf(92, 154, 185, 342, 500, 780), 2f / 3f),
        BACKDROP(listOf(300, 780, 1280), 16f / 9f),
    }

    private val SIZED_URL = Regex("^(.*/t/p/)(w\\d+|h\\d+|original)(/.+)$")

    /**
     * [original] with its size replaced by the smallest width of [kind] that covers the slot: the
     * slot's width, or the width the image needs at its aspect ratio to cover the slot's height.
     * Past the largest width it asks for `original`. Addresses without a TMDB size segment and
     * empty slots are returned unchanged.
     */
    fun forSlot(original: String, targetWidthPx: Int, targetHeightPx: Int, kind: Kind): String {
        if (targetWidthPx <= 0 || targetHeightPx <= 0) return original
        val match = SIZED_URL.matchEntire(original) ?: return original
        val needed = maxOf(targetWidthPx, Math.ceil((targetHeightPx * kind.aspect).toDouble()).toInt())
        val size = kind.widths.firstOrNull { it >= needed }?.let { "w$it" } ?: "original"
        return match.groupValues[1] + size + match.groupValues[3]
    }

    /**
     * The kind of a card's artwork: wide for a wide slot ([preferWide]) or when [original] is the
     * wide artwork the card passes as [poster] (the item's backdrop); otherwise a poster.
     */
    fun cardArtworkKind(original: String, poster: String?, preferWide: Boolean): Kind =
        if (preferWide || (poster != null && original == poster)) Kind.BACKDROP else Kind.POSTER
}
