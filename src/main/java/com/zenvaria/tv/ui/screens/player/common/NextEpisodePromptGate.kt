package com.zenvaria.tv.ui.screens.player.common

/**
 * Decides whether the next-episode prompt may show for the episode playing: once the user
 * dismisses it, it stays away until another episode starts.
 */
class NextEpisodePromptGate {
    private var current: Any? = null
    private var dismissed = false

    /** Starts over for the episode named by [key] (e.g. its season and episode). */
    fun onEpisode(key: Any?) {
        if (key != current) {
            current = key
            dismissed = false
        }
    }

    fun canShow(): Boolean = !dismissed

    fun dismiss() {
        dismissed = true
    }
}
