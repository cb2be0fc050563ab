/*
 * Renders one episode row by taking the episode at the given index and showing it as a card.
 * Playback progress and selection are both matched on the episode's identity, not its position.
 * Focus is always passed as false, and the spoiler-blur flag goes through unchanged. A click
 * passes the row index to the callback.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity

internal class EpisodeItemContent(
    private val items: List<Episode>,
    private val episodePlaybackProgress: Map<EpisodeIdentity, EpisodePlaybackProgress>,
    private val selectedEpisodeIdentity: EpisodeIdentity?,
    private val spoilerBlurEnabled: Boolean,
    private val onEpisodeClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val episode = items[index]
        // Progress is null when the map holds no entry for this episode's identity.
        val progress = episodePlaybackProgress[episode.identity]
        // Selection compares identities, so the highlighted card follows the episode even if the
        // list order changes.
        val isSelected = episode.identity == selectedEpisodeIdentity
        EpisodeCard(
            episode = episode,
            playbackProgress = progress,
            isSelected = isSelected,
            isFocused = false,
            spoilerBlurEnabled = spoilerBlurEnabled,
            onClick = { onEpisodeClick(index) }
        )
    }
}
