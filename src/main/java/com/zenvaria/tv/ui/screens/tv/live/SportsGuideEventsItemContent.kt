package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

/**
 * Content of one addon source entry in the event details.
 */
class SportsGuideEventsItemContent(
    private val items: List<SportsAddonEvent>,
    private val canOpenChannel: Boolean,
    private val now: Long,
    private val resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    private val sourceChannels: List<*>,
    private val event: SportsGuideEvent?,
    private val initialFocus: FocusRequester,
    private val onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    private val selected: MutableState<SportsGuideEvent?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Playable also needs a start time that has passed. A null startsAt counts as already
        // started, and a startsAt equal to now passes too.
        val source = items[index]
        // Playable when it may be opened or is live, and has already started.
        val playable = (canOpenChannel || source.isLive(now)) &&
            (source.startsAt == null || source.startsAt <= now)
        // Without channel sources, the first addon source takes the initial focus.
        var focusRequester: FocusRequester? = null
        if (sourceChannels.isEmpty()) {
            // Sources are matched by equality, so an equal duplicate source would also get
            // initialFocus. With no event or no addon sources, no source gets it.
            if (source == event?.addonSources?.firstOrNull()) {
                focusRequester = initialFocus
            }
        }
        // Keyed on onPlayAddon and source so the callback survives recomposition. The selection is
        // cleared before playback starts.
        val onPlay = remember(onPlayAddon, source) {
            { stream: SportsAddonStream ->
                selected.value = null
                onPlayAddon(source, stream)
            }
        }
        SportsAddonSourceRow(source, playable, resolveAddon, focusRequester, onPlay)
    }
}
