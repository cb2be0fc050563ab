/*
 * Copies a fetched list of addon events into a Compose state holder.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

import com.zenvaria.tv.data.model.SportsAddonEvent

internal suspend fun refreshAddonEvents(
    refreshing: Boolean,
    addonEvents: MutableState<List<SportsAddonEvent>>,
    events: List<SportsAddonEvent>
) {
    // While refreshing is true, the state keeps its previous list.
    if (!refreshing) {
        addonEvents.value = events
    }
}
