/*
 * Wraps one audio track and its selection callback as a no-argument action.
 */
package com.zenvaria.tv.ui.screens.player

private class AudioTrackSelectAction(
    private val onSelectAudio: (AudioTrackInfo) -> Unit,
    private val track: AudioTrackInfo
) : Function0<Unit> {
    override fun invoke() {
        onSelectAudio(track)
    }
}
