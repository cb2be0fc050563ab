/*
 * Renders one episode card in a lazy rail for an index, looking up its playback progress and
 * deciding whether it is selected and focused. Focus, current index and the click handler come as
 * State, so their latest values are read during composition or at click time.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.ui.focus.FocusSection
import androidx.compose.foundation.lazy.LazyItemScope

internal class EpisodeRailItemContent(
    private val items: List<Episode>,
    private val episodePlaybackProgress: Map<EpisodeIdentity, EpisodePlaybackProgress>,
    private val selectedEpisodeIdentity: EpisodeIdentity,
    private val episodeCardWidth: Dp,
    private val episodeFixedFocus: Boolean,
    private val spoilerBlurEnabled: Boolean,
    private val currentFocusedSection: State<FocusSection>,
    private val currentEpisodeIndex: State<Int>,
    private val currentOnEpisodeClick: State<(Int) -> Unit>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val episode = items[index]
        // Progress is null when the map has no entry for the episode's identity; the card counts
        // as focused only while the episodes section has focus, the index matches and fixed focus
        // is off.
        EpisodeCard(
            episode = episode,
            playbackProgress = episodePlaybackProgress[episode.identity],
            isSelected = episode.identity == selectedEpisodeIdentity,
            cardWidth = episodeCardWidth,
            isFocused = currentFocusedSection.value == FocusSection.EPISODES &&
                index == currentEpisodeIndex.value &&
                !episodeFixedFocus,
            spoilerBlurEnabled = spoilerBlurEnabled,
            // Click handler is kept across recompositions until the index changes
            onClick = remember(index) { { currentOnEpisodeClick.value(index) } }
        )
    }
}
