/*
 * Player listener that, when playback ends, copies the currently focused collection id into shared
 * state so observers learn which collection's video finished.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player

internal class CollectionFinishedListener(
    private val latestFocusedCollectionId: State<Int?>,
    private val collectionVideoFinishedId: MutableState<Int>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            // With no focused id at the end, the finished id keeps its previous value.
            latestFocusedCollectionId.value
                ?.let { focusedCollectionIdValue ->
                    collectionVideoFinishedId.value = focusedCollectionIdValue
                }
        }
    }
}
