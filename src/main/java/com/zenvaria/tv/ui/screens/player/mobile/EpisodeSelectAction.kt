package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Episode

/**
 * Click action for an episode row in the episodes drawer: selects the
 * captured episode, then closes the drawer.
 */
private class EpisodeSelectAction(
    private val onSelectEpisode: (Episode) -> Unit,
    private val ep: Episode,
    private val onClose: Function0<Unit>,
) : Function0<Unit> {
    fun selectAndClose() {
        // The episode is selected first, then the drawer is closed, the same order as in the audio
        // row.
        onSelectEpisode(ep)
        onClose.invoke()
    }

    override fun invoke() {
        selectAndClose()
    }
}
