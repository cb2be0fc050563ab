/*
 * Asks the index of the current enriched channels for the selected category's channels, passing
 * along the snapshot's favorite channels and the current recents set.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

/**
 * The resolved channel list for the selected category.
 */
internal fun loadResultChannels(
    visibleEnrichedState: MutableState<EnrichedChannels>,
    recents: MutableState<LinkedHashSet<String>>,
    selectedCategoryId: MutableState<String>,
    tvState: State<TvUiState>,
): List<EnrichedChannel> {
    val cats = visibleEnrichedState.value
    return cats.index.channelsFor(
        selectedCategoryId.value,
        tvState.value.snapshot.favoriteChannels,
        recents.value
    )
}
