package com.zenvaria.tv.ui.screens.player.preview

/** Where the user is browsing on the seek bar: [browsing] while a target is pending, at [targetMs]. */
data class SeekInteraction(
    val browsing: Boolean = false,
    val targetMs: Long = 0L,
)

/**
 * The step of one seek-preview key press: 10 s for a single press, growing as the key is held
 * (its [repeatCount] rises) to 30 s and then 60 s.
 */
fun acceleratedSeekPreviewStepMs(repeatCount: Int): Long = when {
    repeatCount < 5 -> 10_000L
    repeatCount < 15 -> 30_000L
    else -> 60_000L
}
