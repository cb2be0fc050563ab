/*
 * Describes the one prompt the mobile player shows. It is either nothing, a skip button with its
 * label and outro flag, or an up-next card with episode details, countdown and autoplay flag.
 */
package com.zenvaria.tv.ui.screens.player.mobile

internal sealed class MobileContextPromptState {
    object Hidden : MobileContextPromptState()
    data class SkipAction(
        val label: String,
        val isOutro: Boolean = false,
        val progress: Float = 1f
    ) : MobileContextPromptState()
    data class UpNext(
        val nextEpisodeTitle: String,
        val nextEpisodeNumber: Int,
        val thumbnail: String?,
        val countdownSeconds: Int = 10,
        val progress: Float = 1f,
        val isAutoplay: Boolean = true
    ) : MobileContextPromptState()
}
