package com.zenvaria.tv.ui.screens.player.subtitles

/**
 * Typed subtitle offset, stored in microseconds.
 *
 * This value class keeps the unit explicit so that microseconds and
 * milliseconds are not mixed by accident.
 */
@JvmInline
value class SubtitleAutoSync(val offsetUs: Long) {

    /** Offset in milliseconds. */
    val offsetMs: Long get() = offsetUs / 1_000L

    /** No correction is applied — safe to skip re-timing. */
    val isIdentity: Boolean get() = offsetUs == 0L

    /**
     * ofMs values round-trip through offsetMs exactly; other offsets lose sub-millisecond digits
     * toward zero, e.g. -1_500 µs reads as -1 ms.
     */
    companion object {
        /**
         * Construct from a millisecond value.
         */
        fun ofMs(offsetMs: Long): SubtitleAutoSync =
            SubtitleAutoSync(offsetUs = offsetMs * 1_000L)
    }
}
