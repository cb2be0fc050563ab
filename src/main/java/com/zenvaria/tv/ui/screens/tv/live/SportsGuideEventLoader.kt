/*
 * Assembles the sports guide event list from the current values of the passed states, which are
 * only read, never written.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork

internal suspend fun loadSportsGuideEvents(
    sportsEvents: MutableState<List<SportsGuideEvent>>,
    sportsArtwork: MutableState<List<SportsEventArtwork>>,
    broadcastCandidates: MutableState<List<IptvChannel>>,
    guideClockMillis: State<Long>,
    addonEvents: MutableState<List<SportsAddonEvent>>,
): List<SportsGuideEvent> {
    // The catalogue is built first, and its result is the receiver that attachSportsAddonSources
    // extends with addon events, again given the clock value and artworks.
    return buildSportsCatalogue(
        events = sportsEvents.value,
        artworks = sportsArtwork.value,
        allChannels = broadcastCandidates.value,
        nowMillis = guideClockMillis.value,
    ).attachSportsAddonSources(
        addonEvents = addonEvents.value,
        nowMillis = guideClockMillis.value,
        artworks = sportsArtwork.value,
    )
}
