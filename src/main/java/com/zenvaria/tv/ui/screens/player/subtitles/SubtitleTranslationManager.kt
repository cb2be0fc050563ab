package com.zenvaria.tv.ui.screens.player.subtitles

/** AI translation of the subtitles shown; off until the player turns it on. */
class SubtitleTranslationManager {
    @Volatile
    var isEnabled: Boolean = false
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
