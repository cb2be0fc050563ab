package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.ui.screens.tv.TvUiState

/**
 * Filters the playlist-wide channel list down to the active provider.
 */
internal fun loadVisibleChannels(
    current: EnrichedChannels,
    providerState: MutableState<String>,
    tvState: State<TvUiState>,
): List<EnrichedChannel> {
    // The matcher is built once from the current provider and config, then applied to every
    // channel.
    val matchProvider = providerMatcher(providerState.value, tvState.value.config)
    return current.all.filter { matchProvider(it) }
}
